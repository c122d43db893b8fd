/* Stand-in for Google Maps (Google Play services), which this host lacks: it draws nothing and keeps only what the map would show. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    private static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private final int[] mPadding = new int[4];
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private CameraPosition mCameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    public void setMyLocationEnabled(boolean enabled) { mMyLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return mMyLocationEnabled; }
    public void setMapType(int type) { mMapType = type; }
    public int getMapType() { return mMapType; }
    /** The stand-in draws no buildings or indoor maps. */
    public void setBuildingsEnabled(boolean enabled) { }
    public void setIndoorEnabled(boolean enabled) { }
    public UiSettings getUiSettings() { return mUiSettings; }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    /** left, top, right, bottom */
    public int[] getPadding() { return mPadding.clone(); }

    /**
     * The stub jumps straight to the new position, where the real map moves there over an
     * animation, so getCameraPosition reads the target at once.
     */
    public void animateCamera(CameraUpdate update) { mCameraPosition = update.cameraPosition; }
    public CameraPosition getCameraPosition() { return mCameraPosition; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Reading markers back like this, and clickInfoWindow below, have no counterpart in the public
     * GoogleMap; they are here for the tests.
     */
    public List<Marker> getMarkers() { return mMarkers; }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    public List<TileOverlay> getTileOverlays() { return mTileOverlays; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** A tap on the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
