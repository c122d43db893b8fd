/*
 * Adapts a Picasso Target to a one-method listener. A successfully loaded bitmap is forwarded to
 * the listener given at construction, while the failure and prepare callbacks do nothing, so the
 * listener never learns of a failed load.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoTarget implements Target {
    private OnBitmapLoadedListener mOnBitmapLoadedListener = null;

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    PicassoTarget(OnBitmapLoadedListener listener) {
        mOnBitmapLoadedListener = listener;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // A null listener is allowed; the loaded bitmap is then simply not passed on.
        if (mOnBitmapLoadedListener != null) {
            mOnBitmapLoadedListener.onBitmapLoaded(bitmap);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {

    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
