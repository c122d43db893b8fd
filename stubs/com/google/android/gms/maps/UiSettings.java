/* Stand-in for Google Maps (Google Play services), which this host lacks: it draws nothing and keeps only what the map would show. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mCompass, mMyLocationButton, mZoomControls, mRotateGestures, mScrollGestures,
            mTiltGestures, mZoomGestures, mIndoorLevelPicker, mMapToolbar;

    public void setCompassEnabled(boolean enabled) { mCompass = enabled; }
    public boolean isCompassEnabled() { return mCompass; }
    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return mMyLocationButton; }
    public void setZoomControlsEnabled(boolean enabled) { mZoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return mZoomControls; }
    public void setRotateGesturesEnabled(boolean enabled) { mRotateGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return mRotateGestures; }
    public void setScrollGesturesEnabled(boolean enabled) { mScrollGestures = enabled; }
    public boolean isScrollGesturesEnabled() { return mScrollGestures; }
    public void setTiltGesturesEnabled(boolean enabled) { mTiltGestures = enabled; }
    public boolean isTiltGesturesEnabled() { return mTiltGestures; }
    public void setZoomGesturesEnabled(boolean enabled) { mZoomGestures = enabled; }
    public boolean isZoomGesturesEnabled() { return mZoomGestures; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { mIndoorLevelPicker = enabled; }
    public boolean isIndoorLevelPickerEnabled() { return mIndoorLevelPicker; }
    public void setMapToolbarEnabled(boolean enabled) { mMapToolbar = enabled; }
    public boolean isMapToolbarEnabled() { return mMapToolbar; }
}
