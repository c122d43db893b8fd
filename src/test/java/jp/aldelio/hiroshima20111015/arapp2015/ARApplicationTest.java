/*
 * Checks the placemarks that ARApplication has loaded for two locales. The default locale reads
 * seven KML files holding 13 places, and ja-JP reads ten files holding 16 places. assertLoaded
 * checks the rules that every placemark must meet, and that the keys run 0..n-1 in iteration
 * order.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlPlacemark;

@RunWith(RobolectricTestRunner.class)
public class ARApplicationTest {

    @Test
    public void loadsTheSevenEnglishFilesInTheDefaultLocale() {
        Map<Integer, KmlPlacemark> placemarks = assertLoaded(7);
        assertEquals(13, placemarks.size());
        assertEquals("Cenotaph for the A-bomb Victims", placemarks.get(0).name);
        assertEquals("Atomic Bomb Dome", placemarks.get(3).name);
        assertEquals("file:///android_asset/icons/hibaku60.png", placemarks.get(3).iconUrl);
        assertEquals(1.2f, placemarks.get(3).iconScale, 0f);
        assertEquals("Fukuromachi Elementary School Peace Museum", placemarks.get(12).name);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void loadsTheTenJapaneseFilesInJaJp() {
        // The qualifier also sets the default locale, which the Japanese files are loaded under.
        assertEquals(Locale.JAPAN, Locale.getDefault());
        Map<Integer, KmlPlacemark> placemarks = assertLoaded(10);
        assertEquals(16, placemarks.size());
        assertEquals("原爆死没者慰霊碑", placemarks.get(0).name);
        assertEquals("本川小学校平和資料館", placemarks.get(15).name);
        assertEquals("file:///android_asset/icons/keisho.png", placemarks.get(15).iconUrl);
    }

    /** Keys 0..n-1 in document order, each placemark whole and styled; returns them. */
    private static Map<Integer, KmlPlacemark> assertLoaded(int files) {
        Map<Integer, KmlPlacemark> placemarks = ((ARApplication) RuntimeEnvironment.getApplication()).getKmlPlacemarks();
        // Comparing the key set as a list checks order as well as content, so the map must iterate
        // keys 0, 1, 2 and so on.
        assertEquals(new ArrayList<>(placemarks.keySet()), keys(placemarks.size()));
        Set<String> icons = new HashSet<>();
        for (KmlPlacemark placemark : placemarks.values()) {
            assertNotNull(placemark.name);
            // Each description holds HTML that starts with a paragraph tag.
            assertTrue(placemark.placemarkDescription.startsWith("<p>"));
            assertNotNull(placemark.getLatLng());
            assertTrue(placemark.iconUrl.startsWith("file:///android_asset/icons/"));
            assertTrue(placemark.iconScale > 0);
            icons.add(placemark.iconUrl);
        }
        // One distinct icon URL is expected per file, so the number of distinct icons counts the
        // files read.
        assertEquals(files, icons.size());
        return placemarks;
    }

    /**
     * Builds the list 0..n-1; n = 0 gives an empty list.
     */
    private static List<Integer> keys(int n) {
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            keys.add(i);
        }
        return keys;
    }
}
