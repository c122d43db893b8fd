/* Stand-in for Google Maps (Google Play services), which this host lacks: it draws nothing and keeps only what the map would show. */
package com.google.android.gms.maps.model;

import java.net.URL;

public final class TileOverlay {
    private final UrlTileProvider mTileProvider;
    private boolean mVisible = true;
    private float mZIndex;

    public TileOverlay(TileOverlayOptions options) {
        mTileProvider = options.tileProvider;
    }

    public void setVisible(boolean visible) { mVisible = visible; }
    public boolean isVisible() { return mVisible; }
    public void setZIndex(float zIndex) { mZIndex = zIndex; }
    public float getZIndex() { return mZIndex; }

    /** Where the overlay's tile x, y at the zoom comes from. */
    public URL getTileUrl(int x, int y, int zoom) { return mTileProvider.getTileUrl(x, y, zoom); }
}
