/*
 * Keeps decoded Bitmaps for Volley's ImageLoader in memory, keyed by the request URL it passes,
 * and drops the least recently used ones once their total size passes the byte limit.
 */
package jp.aldelio.hiroshima20111015.arapp2015.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley の画像キャッシュ（メモリ上の LRU）
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static final int CACHE_SIZE_BYTES = 10 * 1024 * 1024;

    /**
     * Because sizeOf returns each bitmap's byte count, the limit counts bytes, not entries.
     */
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
