/*
 * Tests KML element classes by calling their begin, addString and end methods in the order
 * KmlParser would call them for each element. It also tests KmlParser's own parsing, style
 * assignment, sorting, screen offsets and shutdown. One test feeds inline KML to the parser's
 * private pull parser, and another reads the placemarks the application loaded from its assets.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.aldelio.hiroshima20111015.arapp2015.ARApplication;

/** The parser's rules; KML that the assets don't hold goes through the element classes as KmlParser drives them. */
@RunWith(RobolectricTestRunner.class)
public class KmlParserTest {

    @Test
    public void styleMapKeepsOnlyTheNormalPairAndStyleUrlsDropTheHash() {
        KmlStyleMap styleMap = new KmlStyleMap("map");
        // A highlight pair that comes before any normal pair leaves the style id unset.
        pair(styleMap, "highlight", "#hl");
        assertNull(styleMap.styleID);
        pair(styleMap, "normal", "#nm");
        // A highlight pair after the normal one does not replace it, and the stored id keeps no
        // leading #.
        pair(styleMap, "highlight", "#hl");
        assertEquals("nm", styleMap.styleID);

        KmlPlacemark placemark = new KmlPlacemark(null);
        // A placemark's styleUrl loses its # the same way, so it matches a style's bare id.
        placemark.beginStyleUrl();
        placemark.addString("#map");
        placemark.endStyleUrl();
        assertEquals("map", placemark.styleUrl);
    }

    @Test
    public void aStyleWithoutIdOrAStyleMapToAMissingStyleLosesNoPlacemarkOrLaterStyle() throws Exception {
        KmlParser parser = new KmlParser(RuntimeEnvironment.getApplication());
        // The private pull parser is fed inline KML, so this case needs no asset file.
        XmlPullParser pullParser = ReflectionHelpers.getField(parser, "mPullParser");
        // Two traps come before the good data: a Style with no id, and a StyleMap pointing to a
        // style that does not exist.
        pullParser.setInput(new StringReader("<kml><Document>"
                + "<Style><IconStyle><color>ff0000ff</color></IconStyle></Style>"
                + "<Style id=\"s\"><IconStyle><Icon><href>icons/s.png</href></Icon></IconStyle></Style>"
                + "<StyleMap id=\"lost\"><Pair><key>normal</key><styleUrl>#none</styleUrl></Pair></StyleMap>"
                + "<StyleMap id=\"m\"><Pair><key>normal</key><styleUrl>#s</styleUrl></Pair></StyleMap>"
                + "<Placemark><name>a</name><styleUrl>#lost</styleUrl></Placemark>"
                + "<Placemark><name>b</name><styleUrl>#m</styleUrl></Placemark>"
                + "</Document></kml>"));
        // parseKml is private, so it is called by reflection. assignStyles then resolves each
        // placemark's styleUrl through the maps to a style.
        ReflectionHelpers.callInstanceMethod(parser, "parseKml");
        parser.assignStyles();
        assertEquals(2, parser.getKmlPlacemarks().size());
        // Placemark a, whose map leads nowhere, keeps no icon, while b reaches style s through map
        // m.
        assertNull(parser.getKmlPlacemarks().get(0).iconUrl);
        assertEquals("icons/s.png", parser.getKmlPlacemarks().get(1).iconUrl);
    }

    @Test
    public void infoColorIsReadAsArgbAndLeftZeroWhenMissing() {
        Map<Integer, KmlPlacemark> placemarks = ((ARApplication) RuntimeEnvironment.getApplication()).getKmlPlacemarks();
        // An info colour is read as ARGB in the order written, unlike the reversed KML style
        // colours.
        assertEquals(0xFFFFE082, placemarks.get(1).color);
        assertEquals(0, placemarks.get(0).color);
    }

    @Test
    public void styleReadsKmlColoursInAabbggrrOrderWithWidthFillOutlineAndIcon() {
        KmlStyle style = new KmlStyle("s");
        style.beginLineStyle();
        // In aabbggrr order, "ff0000ff" is alpha ff, blue 00, green 00 and red ff, so the stroke
        // is opaque red, 0xFFFF0000.
        text(style, style::beginColor, style::endColor, "ff0000ff");
        text(style, style::beginWidth, style::endWidth, "2.5");
        style.endLineStyle();
        style.beginPolyStyle();
        // A leading # is allowed; "7f00ff00" gives alpha 7f and green ff, which is 0x7F00FF00.
        text(style, style::beginColor, style::endColor, "#7f00ff00");
        text(style, style::beginFill, style::endFill, "true");
        text(style, style::beginOutline, style::endOutline, "false");
        style.endPolyStyle();
        style.beginIconStyle();
        text(style, style::beginIconScale, style::endIconScale, "1.5");
        style.beginIconSelected();
        // The icon href is read between beginIconSelected and endIconSelected, inside IconStyle.
        text(style, style::beginIconUrl, style::endIconUrl, "file:///android_asset/icons/keisho.png");
        style.endIconSelected();
        style.endIconStyle();

        assertEquals(0xFFFF0000, style.strokeColor);
        assertEquals(0x7F00FF00, style.fillColor);
        assertEquals(2.5f, style.strokeWidth, 0f);
        assertTrue(style.fill);
        assertFalse(style.stroke);
        assertEquals(1.5f, style.iconScale, 0f);
        assertEquals("file:///android_asset/icons/keisho.png", style.iconUrl);
    }

    @Test
    public void lineStringAndPolygonReadEveryCoordinateTupleAndRing() {
        KmlPlacemark line = new KmlPlacemark(null);
        line.beginGeometryOfType("LineString", null);
        line.kmlGeometry.beginCoordinates();
        // Tuples may be separated by any whitespace, newlines and tabs included, and may leave out
        // the altitude.
        line.addString(" 132.45,34.39,0\n\t132.46,34.40 132.47,34.41,0 ");
        line.kmlGeometry.endCoordinates();
        line.endGeometry();
        List<LatLng> points = ((KmlLineString) line.kmlGeometry).points;
        assertEquals(3, points.size());
        assertEquals(34.40, points.get(1).latitude, 0);
        assertEquals(132.47, points.get(2).longitude, 0);
        // A line has no single point, so getLatLng returns null for it.
        assertNull(line.getLatLng());

        KmlPlacemark area = new KmlPlacemark(null);
        area.beginGeometryOfType("Polygon", null);
        // The outer ring comes first, and the inner rings are kept in the order they are read.
        ring(area, true, "1,1 2,1 2,2 1,1");
        ring(area, false, "1.2,1.2 1.5,1.2 1.2,1.2");
        ring(area, false, "1.6,1.6 1.8,1.6 1.6,1.6");
        area.endGeometry();
        // Rings are kept as their raw coordinate strings.
        assertEquals("1,1 2,1 2,2 1,1", area.getPolygon().outerRing);
        assertEquals(Arrays.asList("1.2,1.2 1.5,1.2 1.2,1.2", "1.6,1.6 1.8,1.6 1.6,1.6"), area.getPolygon().innerRings);
    }

    @Test
    public void sortKeepsKeysBothWaysAndScreenOffsetsGrowBySixty() {
        KmlParser parser = new KmlParser(RuntimeEnvironment.getApplication());
        double[] distances = {300, 100, 200};
        for (int i = 0; i < distances.length; i++) {
            KmlPlacemark placemark = new KmlPlacemark(null);
            placemark.distance = distances[i];
            parser.setKmlPlacemark(i, placemark);
        }
        // false sorts by rising distance: 100 (key 1), 200 (key 2), 300 (key 0).
        parser.sortKmlPlacemark(false);
        assertEquals(Arrays.asList(1, 2, 0), new ArrayList<>(parser.getKmlPlacemarks().keySet()));
        parser.sortKmlPlacemark(true);
        // true reverses the order, and each key stays with its placemark, as key 0 still holds
        // 300.
        assertEquals(Arrays.asList(0, 2, 1), new ArrayList<>(parser.getKmlPlacemarks().keySet()));
        assertEquals(300, parser.getKmlPlacemarks().get(0).distance, 0);

        parser.setScreenOffset();
        int position = 0;
        for (KmlPlacemark placemark : parser.getKmlPlacemarks().values()) {
            // Offsets step by 60 for each position in sorted order, each within 9 of that value
            // either way.
            assertTrue(Math.abs(placemark.screenOffset - 60 * position++) <= 9);
        }
    }

    @Test
    public void destroyedParserReadsNoMoreFiles() {
        KmlParser parser = new KmlParser(RuntimeEnvironment.getApplication());
        // A readable asset returns true and a missing one returns false.
        assertTrue(parser.setKmlFromAssetFile("fujimoto_en.kml"));
        assertFalse(parser.setKmlFromAssetFile("missing.kml"));
        parser.destroy();
        // After destroy even a readable asset is refused, and the one place read earlier is still
        // there.
        assertFalse(parser.setKmlFromAssetFile("fujimoto_en.kml"));
        assertEquals(1, parser.getKmlPlacemarks().size());
    }

    private static void pair(KmlStyleMap styleMap, String key, String styleUrl) {
        // Fills one Pair the way KmlParser walks its key and styleUrl children.
        styleMap.beginKey();
        styleMap.addString(key);
        styleMap.endKey();
        styleMap.beginStyleID();
        styleMap.addString(styleUrl);
        styleMap.endStyleID();
    }

    /** A leaf element of a style, as KmlParser opens, fills and closes it. */
    private static void text(KmlStyle style, Runnable begin, Runnable end, String value) {
        begin.run();
        style.addString(value);
        end.run();
    }

    private static void ring(KmlPlacemark placemark, boolean outer, String coordinates) {
        // Wraps the coordinates in an outer or inner boundary and a LinearRing, as KmlParser would
        // for a Polygon.
        KmlPolygon polygon = placemark.getPolygon();
        if (outer) polygon.beginOuterBoundary(); else polygon.beginInnerBoundary();
        polygon.beginLinearRing();
        polygon.beginCoordinates();
        placemark.addString(coordinates);
        polygon.endCoordinates();
        polygon.endLinearRing();
        if (outer) polygon.endOuterBoundary(); else polygon.endInnerBoundary();
    }
}
