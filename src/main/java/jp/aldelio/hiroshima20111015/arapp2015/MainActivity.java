/*
 * Shows the map screen. On API 23 and later it first asks for storage, location and camera
 * permissions, and it wires up the buttons and requests the map only once all are granted (on
 * older versions it does this at once). When the map is ready, onMapReady configures it, places
 * one marker per application placemark, and computes each placemark's distance. Markers map back
 * to placemark keys through mMarkerList, so tapping an info window opens DetailActivity with that
 * placemark's name and description. The buttons move the camera, swap satellite imagery for two
 * hidden tile overlays, or start the AR and detail screens.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlPlacemark;
import jp.aldelio.hiroshima20111015.arapp2015.util.Logger;
import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "AR-Maps";

    public static final String EXTRAS_INFORMATION = "extras_information";

    /** Map関連 */
    private static final int MAP_MARKER_SIZE = 28;
    /**
     * Zoom used for the default location; the current-location view uses the closer
     * DEFAULT_CURRENT_ZOOM.
     */
    private static final float DEFAULT_ZOOM = 14.0f;
    private static final float DEFAULT_CURRENT_ZOOM = 17.0f;
    private static final int DEFAULT_TILT = 50;
    /**
     * Marker icon size in pixels is MAP_MARKER_SIZE times the placemark's iconScale times this
     * factor times screen density. For example, scale 1.0 at density 2.0 gives 28 × 1 × 3 × 2 =
     * 168 px square.
     */
    private static final float MAGNIFY = 3.0f;
    /**
     * Camera target used when the current location is not asked for or is not available.
     */
    private static final LatLng DEFAULT_LATLNG = new LatLng(34.391544, 132.453115);
    private GoogleMap mMap = null;
    /**
     * Maps each added marker to its placemark key and is filled as icons finish loading;
     * info-window clicks look placemarks up through it.
     */
    private Map<Marker, Integer> mMarkerList = new HashMap<>();

    /**
     * Strong references to the Picasso targets, which Picasso holds only weakly, so pending icon
     * loads are not lost to garbage collection.
     */
    private List<Target> mTargets = new ArrayList<>();
    public static final String PARCEL_CONTENTS = "parcel_contents";

    /** OpenStreetMap URL */
    private static final String OSM_MAP_URL_FORMAT = "https://tiles.example/map/osmTiles/%d/%d/%d.png";
    /**
     * Both formats take zoom, x and y in that order, and the tile providers in setUpMap fill them.
     */
    private static final String OSM_MAP_URL_FORMAT2 = "https://tiles.example/map/1945Tiles/%d/%d/%d.png";

    /**
     * Tile layers added hidden in setUpMap and shown together by the hybrid button.
     */
    private TileOverlay overlayTiles;
    private TileOverlay overlayTiles2;
    /** パーミッション要求リクエストコード */
    private static final int REQUEST_CODE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runtime permissions exist only from API 23; older versions grant them at install, so
        // setup proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            setUpWidget();
        }
    }

    /** 使用する App のパーミッションチェク（API　バージョン23以上） */
    public  void checkPermission() {
        // Collects only the permissions not yet granted, so the request asks for just those.
        List<String> permissions = new ArrayList<>();

        // 外部ストレージ書き込み権
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 位置情報取得権
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // 高精度GPS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // カメラ許可
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        /** 許可が出来てなければ問い合わせる */
        if (!permissions.isEmpty()) {
            // The result arrives in onRequestPermissionsResult, which continues setup; until then
            // neither the map nor the buttons are set up.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);

        } else {
            setUpWidget();
        }
    }

    /**
     *  許可が出ず機能が使用できなかったら、アプリを閉じる
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The toast is prepared up front and shown only if a required permission was denied.
        Toast toast = Toast.makeText(this, "アプリを終了します。", Toast.LENGTH_SHORT);

        // If any of the four permissions is denied, the activity shows the toast and finishes, and
        // other permission names are ignored. An empty result, as when the request is interrupted,
        // leaves the screen without map or buttons.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    /* WRITE_EXTERNAL_STORAGE の場合 */
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            toast.show();
                            finish();
                            return;
                        }
                        /* ACCESS_COARSE_LOCATION の場合 */
                    } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            toast.show();
                            finish();
                            return;
                        }
                    } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            toast.show();
                            finish();
                            return;
                        }
                    } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            toast.show();
                            finish();
                            return;
                        }
                    }
                }

                // OK
                setUpWidget();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored first because setUpMap and setUpMarkers both call it.
        mMap = googleMap;
        setUpMap();
        setUpMarkers();
        setUpPlacemarks();
    }

    /**
     * ウィジェットの設定
     */
    private void setUpWidget() {
        // マップ準備完了を待つ
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs once the map is ready. Until then mMap stays null, so the camera and
        // map-type buttons do nothing.
        mapFragment.getMapAsync(this);

        ImageButton button;

        // Every button shares mOnClickListener, which branches on the view id.
        button = (ImageButton)findViewById(R.id.button_currentplace);
        button.setOnClickListener(mOnClickListener);

        button = (ImageButton)findViewById(R.id.button_ar);
        button.setOnClickListener(mOnClickListener);

        button = (ImageButton)findViewById(R.id.button_map);
        button.setOnClickListener(mOnClickListener);

        button = (ImageButton)findViewById(R.id.button_satellite);
        button.setOnClickListener(mOnClickListener);

        button = (ImageButton)findViewById(R.id.button_hybrid);
        button.setOnClickListener(mOnClickListener);

        button = (ImageButton)findViewById(R.id.button_info);
        button.setOnClickListener(mOnClickListener);
        button.setOnClickListener(mOnClickListener);
    }

    /**
     * マーカーの設定
     */
    private void setUpMarkers() {
        final ARApplication arApplication = (ARApplication)getApplication();
        // Clears the key lookup before markers are added again.
        mMarkerList.clear();

        ArrayList<Map.Entry<Integer, KmlPlacemark>> kmlPlacemarkArrayList
                = new ArrayList<>(arApplication.getKmlPlacemarks().entrySet());
        for (final Map.Entry<Integer, KmlPlacemark> entry : kmlPlacemarkArrayList) {
            final KmlPlacemark placemark = entry.getValue();
            // Placemarks with no value or no coordinates get no marker and so no entry in
            // mMarkerList.
            if(placemark == null) continue;

            /* マーカーの配置 */
            final float iconScale = placemark.iconScale;
            final LatLng latlng = placemark.getLatLng();
            final String name = placemark.name;
            final int id = entry.getKey();
            if (placemark.getLatLng() != null) {
                // The marker is added only when the icon callback runs, so markers appear
                // asynchronously in the order their icons load.
                final Target target = new PicassoTarget(new PicassoTarget.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        /* アイコンの設定 */
                        BitmapDescriptor bitmapDescriptor;
                        // A null bitmap gets the default pin. Otherwise the icon is scaled to a
                        // square whose side is computed from iconScale, MAGNIFY and density.
                        if (bitmap != null) {
                            int width = (int)(MAP_MARKER_SIZE * iconScale * MAGNIFY * Utility.getDensity(getApplicationContext()));
                            int height = (int)(MAP_MARKER_SIZE * iconScale * MAGNIFY * Utility.getDensity(getApplicationContext()));
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(scaledBitmap);
                        } else {
                            bitmapDescriptor = BitmapDescriptorFactory.defaultMarker();
                        }
                        /* マーカーの追加 */
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(latlng)
                                .title(name)
                                .icon(bitmapDescriptor)
                                .anchor(0.5f, 0.5f));
                        // Records the key so the info-window click can find this placemark.
                        mMarkerList.put(marker, id);
                    }
                });

                // Starts the asynchronous fetch; adding the target to mTargets keeps it reachable
                // until the callback fires.
                Picasso.with(this).load(placemark.iconUrl).into(target);
                mTargets.add(target);
            }
        }
    }

    /**
     * プレースマークの距離計算と並び替え
     */
    private void setUpPlacemarks() {
        ARApplication arApplication = (ARApplication)getApplication();

        Map<Integer, KmlPlacemark> placemarks = arApplication.getKmlPlacemarks();
        // Looks up keys 0 to size-1, so it expects the application's placemarks to use consecutive
        // integer keys starting at 0.
        for (int i = 0; i < placemarks.size(); i++) {
            KmlPlacemark placemark = placemarks.get(i);
            // The distance from the current location, computed by Utility, is stored on the
            // placemark and written back under the same key.
            placemark.distance = Utility.calculateDistance(getApplicationContext(),
                    placemark.getLatLng());
            arApplication.setKmlPlacemark(i, placemark);
        }
        // Sorting and screen-offset assignment come after the loop, once every placemark has its
        // distance.
        arApplication.sortKmlPlacemark(false);
        arApplication.setScreenOffset();
    }


    /**
     * マップの設定
     */
    @SuppressLint("MissingPermission")
    private void setUpMap() {
        // Requires location permission, which setup reaches only after the permission flow;
        // SuppressLint silences the lint check.
        mMap.setMyLocationEnabled(true); //マイロケーション
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(false);

        Context context = getApplicationContext();
        int padding_left = Utility.getDimensionPixelSize(context, R.dimen.map_padding_left);
        int padding_bottom = Utility.getDimensionPixelSize(context, R.dimen.map_padding_bottom);
        // The padding sizes come from the left and bottom dimension resources.
        mMap.setPadding(padding_left, 0, 0, padding_bottom);

        // マーカークリック時のリスナ
        mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);    //回転
        uiSettings.setScrollGesturesEnabled(true);   //スクロール
        uiSettings.setTiltGesturesEnabled(true);     //傾き
        uiSettings.setZoomGesturesEnabled(true);     //ズーム
        uiSettings.setIndoorLevelPickerEnabled(false); //indoor
        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);

        /* currentPosition */
        moveToLocation(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        /* OSM の地図を追加 */
        UrlTileProvider tileProvider = new UrlTileProvider(256 , 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                // Locale.US keeps the numbers in ASCII digits whatever the device locale. For
                // example, x=5, y=9, z=4 fills the path as 4/5/9.png.
                String s = String.format(Locale.US, OSM_MAP_URL_FORMAT, z, x, y);

                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    // never reach
                    throw new AssertionError(e);
                }
                return url;
            }
        };

        UrlTileProvider tileProvider2 = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {

                String s = String.format(Locale.US, OSM_MAP_URL_FORMAT2, z, x, y);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    // never reach
                    throw new AssertionError(e);
                }
                return url;
            }
        };

        // Both overlays start hidden, and the higher z-index draws the first above the second
        // wherever both have tiles.
        overlayTiles = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        overlayTiles.setVisible(false);
        overlayTiles.setZIndex(2.0f);
        overlayTiles2 = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider2));
        overlayTiles2.setVisible(false);
        overlayTiles2.setZIndex(1.0f);
    }

    /**
     * カメラを移動させる
     * @param moveCurrent 現在位置へ移動する場合にtrue
     */
    private void moveToLocation(boolean moveCurrent) {
        // Camera animation type
        /*
            animateCamera(CameraUpdate update) ... 滑らかなアニメーション
            animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) ... 滑らかなアニメーション とコールバック
            animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) ... 滑らかなアニメーション とコールバック と アニメーション実行時間
            moveCamera(CameraUpdate update) ... 即座に移動
         */

        float zoom;
        LatLng latlng = null;

        // Before onMapReady the camera cannot move, so the call is logged and ignored.
        if (mMap == null) {
            Logger.w(TAG, "moveToLocation(): mMap is null.");
            return;
        }

        // With moveCurrent true the current location is used at zoom 17. Otherwise, or when no
        // location is available, the camera goes to DEFAULT_LATLNG at zoom 14.
        if (moveCurrent) {
            latlng = Utility.getCurrentLocation(getApplicationContext());
            zoom = DEFAULT_CURRENT_ZOOM;
        } else {
            zoom = DEFAULT_ZOOM;
        }

        if (latlng == null) {
            latlng = DEFAULT_LATLNG;
            zoom = DEFAULT_ZOOM;
        }

        // Bearing 0 keeps north up, and tilt 50 gives a slanted view.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latlng)   // 緯度と経度
                .zoom(zoom)       // ズーム [2:世界 - 21:ビル]
                .bearing(0)       // 向き (方角)
                .tilt(DEFAULT_TILT)          // チルト角 [0:平面 - 90:地平線]
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /** マーカークリック時 */
    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener =
            new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // A marker with no recorded key is ignored.
            Integer index = mMarkerList.get(marker);    // Marker -> Index
            if (index == null)
                return;

            KmlPlacemark placemark = ((ARApplication)getApplication()).getKmlPlacemarks().get(index);

            // Only the name and description travel to DetailActivity, wrapped in a Parcelable
            // under PARCEL_CONTENTS.
            HtmlContents contents = new HtmlContents(placemark.name, placemark.placemarkDescription);

            Intent intent = new Intent(MainActivity.this, DetailActivity.class);
            intent.putExtra(PARCEL_CONTENTS, contents);
            startActivity(intent);
        }
    };

    /** ボタンクリック時 */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            switch(v.getId()) {
                case R.id.button_currentplace:
                    moveToLocation(true);
                    break;

                case R.id.button_satellite:
                    // The overlays exist only after setUpMap, so both map-type cases do nothing
                    // until the map is ready.
                    if (mMap == null) {
                        break;
                    }
                    findViewById(R.id.button_satellite).setVisibility(View.GONE);
                    findViewById(R.id.button_hybrid).setVisibility(View.VISIBLE);
                    // Satellite mode shows the base imagery and hides both overlays. The two
                    // buttons swap visibility, so each offers only the other mode.
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    overlayTiles.setVisible(false);
                    overlayTiles2.setVisible(false);
                    break;

                case R.id.button_hybrid:
                    if (mMap == null) {
                        break;
                    }
                    findViewById(R.id.button_satellite).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_hybrid).setVisibility(View.GONE);
                    // MAP_TYPE_NONE removes the base imagery, so only the two tile overlays show.
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    overlayTiles.setVisible(true);
                    overlayTiles2.setVisible(true);
                    break;

                case R.id.button_map:
                    moveToLocation(false);
                    break;


                case R.id.button_ar:
                    // The camera moves to the current location before ARActivity starts.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an ARActivity already in the task and closes
                    // the activities above it instead of stacking another.
                    moveToLocation(true);
                    intent = new Intent(getApplicationContext(), ARActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

                case R.id.button_info:
                    intent = new Intent(MainActivity.this, DetailActivity.class);
                    // Sends only the EXTRAS_INFORMATION flag, with no placemark parcel, unlike the
                    // info-window path.
                    intent.putExtra(EXTRAS_INFORMATION, true);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

}
