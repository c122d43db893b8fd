/* Stand-in for Google Maps (Google Play services), which this host lacks: it draws nothing and keeps only what the map would show. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mMyLocationButton, mZoomControls, mIndoorLevelPicker;

    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return mMyLocationButton; }
    public void setZoomControlsEnabled(boolean enabled) { mZoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return mZoomControls; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { mIndoorLevelPicker = enabled; }
    public boolean isIndoorLevelPickerEnabled() { return mIndoorLevelPicker; }

    /* Nothing here reads these: the stand-in has no compass, gestures or toolbar. */
    public void setCompassEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
}
