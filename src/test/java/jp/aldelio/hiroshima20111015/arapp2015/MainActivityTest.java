package jp.aldelio.hiroshima20111015.arapp2015;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlPlacemark;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order must match what MainActivity asks for, because the request is compared with
     * assertArrayEquals; index 2 is fine location, the one denied below.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    @Test
    public void startSetsUpTheMapMarkersAndSortedPlacemarks() throws Exception {
        // The fix is set before start, so it is already the last known GPS fix while the activity
        // sets up; the distance checks at the end expect every placemark within 1000 of it.
        setLocation(34.39418, 132.45358);
        MainActivity activity = start();
        GoogleMap map = mapOf(activity);

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        int left = activity.getResources().getDimensionPixelSize(R.dimen.map_padding_left);
        int bottom = activity.getResources().getDimensionPixelSize(R.dimen.map_padding_bottom);
        // getPadding returns left, top, right, bottom, so only the left and bottom dimensions are
        // set and top and right stay 0.
        assertArrayEquals(new int[] {left, 0, 0, bottom}, map.getPadding());
        assertTrue(map.isMyLocationEnabled() && map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled() || map.getUiSettings().isIndoorLevelPickerEnabled());
        // The start view is a fixed point at zoom 14, not the simulated fix (34.39418, 132.45358).
        assertCamera(map, 34.391544, 132.453115, 14f);
        assertEquals(50f, map.getCameraPosition().tilt, 0f);
        // The index follows the order of addTileOverlay: OSM first, then the 1945 tiles, which lie
        // below OSM because of its higher z index.
        TileOverlay osm = map.getTileOverlays().get(0);
        TileOverlay tiles1945 = map.getTileOverlays().get(1);
        assertFalse(osm.isVisible() || tiles1945.isVisible());
        assertTrue(osm.getZIndex() > tiles1945.getZIndex());
        // The arguments are x=1, y=2, zoom=3, and the URL puts the zoom first: /3/1/2.png.
        assertEquals("https://tiles.example/map/osmTiles/3/1/2.png", osm.getTileUrl(1, 2, 3).toString());
        assertEquals("https://tiles.example/map/1945Tiles/3/1/2.png", tiles1945.getTileUrl(1, 2, 3).toString());

        Map<Integer, KmlPlacemark> placemarks = ((ARApplication) activity.getApplication()).getKmlPlacemarks();
        // The marker icons load in the background, so the markers reach the map only after some
        // main-looper time.
        waitForMarkers(map, placemarks.size());
        float density = activity.getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            KmlPlacemark placemark = placemarkNamed(placemarks, marker.getTitle());
            assertEquals(placemark.getLatLng(), marker.getPosition());
            // Example: iconScale 1.0 at density 2.0 gives (int) (28 * 1.0 * 3 * 2.0) = 168 px; the
            // cast drops any fraction.
            assertEquals((int) (28 * placemark.iconScale * 3 * density), marker.getIcon().getBitmap().getWidth());
        }
        double previous = 0;
        int position = 0;
        // The map's values must come out in ascending distance, and screenOffset must step by
        // about 60 per place: position 0 within 0±9, position 2 within 120±9 (position++ reads
        // before it adds).
        for (KmlPlacemark placemark : placemarks.values()) {
            assertTrue(placemark.distance >= previous && placemark.distance < 1000);
            assertTrue(Math.abs(placemark.screenOffset - 60 * position++) <= 9);
            previous = placemark.distance;
        }
    }

    @Test
    public void aDeniedPermissionClosesTheAppAndAllGrantedSetsItUp() {
        // No permission is granted first, so setup makes the activity ask for them; the shadow
        // keeps the last request.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Only fine location is denied, and that single denial is enough to end the app.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        denied.onRequestPermissionsResult(request.requestCode, PERMISSIONS, results);
        assertEquals("アプリを終了します。", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        // The second activity gets the first request's code, and the same array, now all granted,
        // so nothing is asked of it.
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        results[2] = PackageManager.PERMISSION_GRANTED;
        granted.onRequestPermissionsResult(request.requestCode, PERMISSIONS, results);
        assertFalse(granted.isFinishing());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapOf(granted).getMapType());
    }

    @Test
    public void buttonsMoveTheCameraAndSwitchTheMapType() {
        MainActivity activity = start();
        // create() alone leaves the posted map callback unrun, so this activity has no map yet and
        // the click must not hide the button.
        MainActivity loading = Robolectric.buildActivity(MainActivity.class).create().get();
        loading.findViewById(R.id.button_hybrid).performClick();   // before its map is ready: nothing changes
        assertEquals(View.VISIBLE, loading.findViewById(R.id.button_hybrid).getVisibility());
        GoogleMap map = mapOf(activity);

        // No fix is simulated in this test yet, so the button leaves the camera on the start view.
        activity.findViewById(R.id.button_currentplace).performClick();
        assertCamera(map, 34.391544, 132.453115, 14f);
        setLocation(34.3955, 132.4536);
        activity.findViewById(R.id.button_currentplace).performClick();
        // Once a fix exists, the button centres on it at zoom 17.
        assertCamera(map, 34.3955, 132.4536, 17f);
        activity.findViewById(R.id.button_map).performClick();
        assertCamera(map, 34.391544, 132.453115, 14f);

        // Hybrid means no base map with both tile layers shown; the pressed button hides itself.
        activity.findViewById(R.id.button_hybrid).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertTrue(map.getTileOverlays().get(0).isVisible() && map.getTileOverlays().get(1).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.button_hybrid).getVisibility());
        // Satellite undoes this and swaps which of the two buttons is visible.
        activity.findViewById(R.id.button_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertFalse(map.getTileOverlays().get(0).isVisible() || map.getTileOverlays().get(1).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.button_satellite).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_hybrid).getVisibility());
    }

    @Test
    public void markerInfoWindowOpensItsPlaceAndUnknownMarkersAreIgnored() throws Exception {
        MainActivity activity = start();
        GoogleMap map = mapOf(activity);
        Map<Integer, KmlPlacemark> placemarks = ((ARApplication) activity.getApplication()).getKmlPlacemarks();
        waitForMarkers(map, placemarks.size());
        // Index 2 needs at least three placemarks.
        Marker marker = map.getMarkers().get(2);

        map.clickInfoWindow(marker);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The parcel must carry the tapped marker's title and the matching placemark's
        // description.
        HtmlContents contents = intent.getParcelableExtra(MainActivity.PARCEL_CONTENTS);
        assertEquals(marker.getTitle(), contents.name);
        assertEquals(placemarkNamed(placemarks, marker.getTitle()).placemarkDescription, contents.description);

        // A new marker with no title, never added to the map, matches no placemark, so no activity
        // starts.
        map.clickInfoWindow(new Marker(new MarkerOptions()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoButtonOpensTheInformationPage() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_info).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The default is false, so true means the activity put the flag in.
        assertTrue(intent.getBooleanExtra(MainActivity.EXTRAS_INFORMATION, false));
    }

    /** Starts the app's launcher with the four permissions granted, as a person who allowed them. */
    static MainActivity start() {
        // The permissions are granted before the activity is built, so it finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The map that the activity's MapFragment hands out, once it is ready. */
    static GoogleMap mapOf(Activity activity) {
        // This is a one-slot array so the anonymous callback can store the map it receives.
        final GoogleMap[] map = new GoogleMap[1];
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync only posts the callback to the main looper; without idle, the slot would
        // still be null here.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Picasso hands its bitmaps over in a 200 ms batch on the main looper. */
    static void waitForMarkers(GoogleMap map, int count) throws InterruptedException {
        // Each round advances looper time by 250 ms, more than the 200 ms batch, and sleeps 20 ms
        // of real time so the background loading can finish. There are at most 200 rounds (about 4
        // s real time), and then the assert fails if markers are still missing.
        for (int i = 0; i < 200 && map.getMarkers().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertEquals(count, map.getMarkers().size());
    }

    /**
     * This is a linear search that returns the first placemark with the name; no match fails the
     * test, with the name as the message.
     */
    private static KmlPlacemark placemarkNamed(Map<Integer, KmlPlacemark> placemarks, String name) {
        for (KmlPlacemark placemark : placemarks.values()) {
            if (placemark.name.equals(name)) {
                return placemark;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The target must match within 1e-9 degrees and the zoom exactly.
     */
    private static void assertCamera(GoogleMap map, double latitude, double longitude, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-9);
        assertEquals(longitude, camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 0f);
    }
}
