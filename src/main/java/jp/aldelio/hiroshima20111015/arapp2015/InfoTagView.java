/*
 * Builds a tag view for one place by inflating the infotag layout into itself. It shows a network
 * image and a title on a colored bar, and keeps the place's coordinates and screen offset for
 * callers to read. The subtitle bar gets a darker shade of the title color, and its text is set
 * later through setSubtitle.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.LatLng;

public class InfoTagView extends LinearLayout {
    private static final String TAG = "AR-InfoTagView";

    private TextView mTextSubTitle;
    private String mTitle;
    private String mDescription;
    private String mImageUrlString;
    private int mColor;
    private LatLng mLatLng;
    private int mScreenOffset = 0;

    public InfoTagView(Context context, String title, String description, String imageUrlString, int color, LatLng latLng, int screenOffset, ImageLoader imageLoader) {
        super(context);

        mTitle = title;
        mDescription = description;
        mImageUrlString = imageUrlString;
        // A color of 0 means none was given, so the tagview_light_red resource is used instead.
        if (color != 0)
            mColor = color;
        else
            mColor = getResources().getColor(R.color.tagview_light_red);
        mLatLng = latLng;
        mScreenOffset = screenOffset;

        init(context, imageLoader);
    }

    /** 初期化 */
    private void init(Context context, ImageLoader imageLoader) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.infotag, this);

        /* ネットワーク画像の指定 */
        NetworkImageView imageView = (NetworkImageView)view.findViewById(R.id.imageview);
        if (!TextUtils.isEmpty(mImageUrlString)) {
            // The image is loaded only for a non-empty URL, and the null call resets the view
            // before the new request starts.
            imageView.setImageUrl(null, null);
            imageView.setImageUrl(mImageUrlString, imageLoader);
        }

        /* タイトル */
        TextView textTitle = (TextView)view.findViewById(R.id.text_title);
        textTitle.setBackgroundColor(mColor);
        textTitle.setText(mTitle);

        /* サブタイトル */
        int color = getDarkerColor(mColor);

        mTextSubTitle = (TextView)view.findViewById(R.id.text_subtitle);
        mTextSubTitle.setBackgroundColor(color);
    }

    /** 暗い色の生成 */
    private int getDarkerColor(int color) {
        // Subtracts 50 from each color channel, clamped at 0, and keeps alpha. For example, ARGB
        // (255, 224, 128, 40) becomes (255, 174, 78, 0).
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        return Color.argb(a, Math.max(r - 50, 0), Math.max(g - 50, 0), Math.max(b - 50, 0));
    }

    /** タイトルの取得 */
    public String getTitle() {
        return mTitle;
    }

    /** 説明の取得 */
    public String getDescription() {
        return mDescription;
    }

    /** サブタイトルのセット */
    public void setSubtitle(String subTitle) {
        // Guards against a layout without the subtitle view; in that case the text is simply
        // dropped.
        if (mTextSubTitle != null) {
            mTextSubTitle.setText(subTitle);
        }
    }

    /** 緯度経度の取得 */
    public LatLng getLatLng() {
        return mLatLng;
    }

    /** 画面上のオフセットの取得 */
    public int getScreenOffset() {
        return mScreenOffset;
    }
}
