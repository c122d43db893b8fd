/*
 * Overlays place tags on a live back-camera preview. onCreate builds one hidden InfoTagView per
 * placemark held by ARApplication, sorted with PlacemarkComparator, in a layer above a CameraView.
 * onResume starts an ARDrawThread that calls plotInfoTag every 100 ms. plotInfoTag uses the
 * current location, plus the compass heading and tilt from DirectionManager, to show, hide and
 * position each tag, and posts those view changes to the UI thread. onPause stops the thread and
 * the direction updates; onWindowFocusChanged records the camera view geometry that the plotting
 * math needs.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlParser;
import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlPlacemark;
import jp.aldelio.hiroshima20111015.arapp2015.net.BitmapCache;
import jp.aldelio.hiroshima20111015.arapp2015.util.Logger;
import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class ARActivity extends AppCompatActivity{
	private static final String TAG = "AR-AR";

	/**
	 * Multiplied by density in calculateMapBorderY, so at the lowest tilt the tag baseline sits
	 * this many dp below the top of the display.
	 */
	private static final int Y_DISP_UPPER_DELTA		= 200;
	/**
	 * Pause between drawing passes; each pass recomputes every tag.
	 */
	private static final int DRAW_INTERVAL_MILLIS	= 100;

	/**
	 * Horizontal angle that the camera view's full width covers; pointInViewForArtile divides
	 * bearing differences by it.
	 */
	private static final double VIEWPORT_WIDTH_RADIANS	= 0.7392;
	private static final double VIEWPORT_HEIGHT_RADIANS	= 0.5;

	private ARDrawThread mARDrawThread = null;

	/**
	 * Display height in dp, while mDisplayPixcelHeight is in pixels; calculateMapBorderY uses
	 * both.
	 */
	private int mDisplayHeight;
	private int mDisplayPixcelHeight;
	private float mDensity;
	private DirectionManager mDirectionManager = DirectionManager.getInstance();

	/**
	 * Filled only in onWindowFocusChanged. Until then the size is 0, so isViewportContains rejects
	 * every tag whose point is not exactly (0, 0).
	 */
	private Point mCameraViewSize = new Point();
	private int[] mCameraViewLocation = new int[2];

	private Button mButtonBack;

	private CameraView mCameraView = null;
	/**
	 * Kept in sorted placemark order; views added later draw above earlier ones in the frame
	 * layout.
	 */
	private List<InfoTagView> mInfoTagViews = new ArrayList<InfoTagView>();

	private RequestQueue mQueue;
	private ImageLoader mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar);

		// ディスプレイの情報を計算
		mDensity = Utility.getDensity(this.getApplicationContext());
		mDisplayPixcelHeight = Utility.getDisplaySize(this.getApplicationContext()).y;
		mDisplayHeight = (int)(mDisplayPixcelHeight / mDensity);

		int cameraId = Utility.getBackCameraId();
		// With no back camera, the dialog finishes the activity on OK, but setup below still runs
		// meanwhile; CameraView skips opening a camera when the id is -1.
		if(cameraId == -1){
			new AlertDialog.Builder(ARActivity.this).setMessage(R.string.camera_disabled)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					ARActivity.this.finish();
				}
			}).show();
		}

		// レイヤーにシースルーするカメラViewを貼る
		mCameraView = new CameraView(ARActivity.this);
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.camera_preview);
		frameLayout.addView(mCameraView);

		// Must run before onResume calls start().
		mDirectionManager.init(this.getApplicationContext());

		// インフォタグをViewとして一覧で保持しておく
		// Invisibleな状態で置いておいて、表示させる時にVisibleに切り替える
		FrameLayout flAR = (FrameLayout)findViewById(R.id.ar_contents);
		ARApplication app = (ARApplication)getApplication();

		// Volleyな変数の初期化
		mQueue = Volley.newRequestQueue(this.getApplicationContext());
		mLoader = new ImageLoader(mQueue, new BitmapCache());

		// The map's entries are copied to a list so they can be sorted; the map itself is not
		// reordered.
		List<Map.Entry<Integer, KmlPlacemark>> list =
			new ArrayList<Map.Entry<Integer, KmlPlacemark>>(app.getKmlPlacemarks().entrySet());

		Collections.sort(list, new KmlParser.PlacemarkComparator(true));
		for(Map.Entry<Integer, KmlPlacemark> entry : list){
			InfoTagView itv = createInfoTagView(entry.getValue());
			mInfoTagViews.add(itv);
			flAR.addView(itv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Keeps the tag layer above the camera preview layer.
			flAR.bringToFront();
		}

		mButtonBack = (Button)findViewById(R.id.button_back);
		// Keeps the back button above the tag layer.
		mButtonBack.bringToFront();
		mButtonBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ARActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Direction updates and drawing run only while the activity is resumed. A new thread is
		// created each time because a finished Thread cannot be restarted.
		mDirectionManager.start(this, null);
		mARDrawThread = new ARDrawThread();
		mARDrawThread.start();
	}

	@Override
	protected void onPause(){
		super.onPause();
		if(mARDrawThread != null){
			// finish() only sets a flag, so one more plot pass can still post UI updates after
			// onPause.
			mARDrawThread.finish();
		}
		mDirectionManager.stop();
	}

	@Override
	protected void onDestroy(){
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Views have no size or position during onCreate, so the camera view geometry is read here; it
	 * is refreshed on every focus change.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

		mCameraView.getLocationOnScreen(mCameraViewLocation);
		mCameraViewSize.x = mCameraView.getWidth();
		mCameraViewSize.y = mCameraView.getHeight();
	}

	private InfoTagView createInfoTagView(KmlPlacemark placemark){
		InfoTagView tagview =
			new InfoTagView(this.getApplicationContext(), placemark.name, placemark.placemarkDescription,
				placemark.iconUrl, placemark.color, placemark.getLatLng(), placemark.screenOffset, mLoader);
		tagview.setVisibility(View.INVISIBLE);
		// Tags start hidden and clickable; plotInfoTag is what makes them visible.
		tagview.setOnClickListener(mOnClickListener);
		return tagview;
	}

	/**
	 * Tell client to plot InfoTag.
	 */
	private void plotInfoTag(){
		// Runs on ARDrawThread, so every view change is posted with runOnUiThread rather than
		// applied directly.
		for(int index = 0, length = mInfoTagViews.size(); index < length; index++){
			final InfoTagView tagview = mInfoTagViews.get(index);

			// Calculate current location and InfoTag spot.
			final double distance = Utility.calculateDistance(ARActivity.this.getApplicationContext(), tagview.getLatLng());

			// Tags farther than 500 m are hidden whatever the heading; the subtitle below shows
			// the distance in metres.
			if(distance <= 500){
				if(isViewportContains(tagview.getLatLng(), tagview.getScreenOffset())){
					setVisibilityOnUiThread(tagview, View.VISIBLE);

					// Recomputed after isViewportContains has computed it once, so the heading may
					// have moved slightly between the check and the placement.
					final Point plotPoint = pointInViewForArtile(tagview.getLatLng(), tagview.getScreenOffset());
					runOnUiThread(new Runnable(){
						public void run(){
							tagview.setSubtitle(String.valueOf((int)distance) + " m");
							// The tag's top-left corner is placed at plotPoint and its measured
							// size is kept, so the left edge of the tag, not its centre, sits on
							// the bearing.
							tagview.layout(plotPoint.x, plotPoint.y, plotPoint.x + tagview.getWidth(), plotPoint.y + tagview.getHeight());
						}
					});
				}else{
					setVisibilityOnUiThread(tagview, View.INVISIBLE);
				}
			}else{
				setVisibilityOnUiThread(tagview, View.INVISIBLE);
			}

			mInfoTagViews.set(index, tagview);
		}
	}

	/**
	 * Calculate point in view for artile.
	 * @param lng
	 */
	private Point pointInViewForArtile(LatLng lng, int screenOffset){
		// X comes from the target bearing relative to the viewport's left edge. For a 90° heading
		// the edge is 1.5708 - 0.3696 = 1.2012 rad, so a bearing of 1.5708 gives 0.5 of the width,
		// which is x = 540 on a 1080 px view. Y comes from the tilt-based border minus
		// screenOffset.
		Point plotPoint = new Point();

		LatLng currentLocation = Utility.getCurrentLocation(this.getApplicationContext());

		// 任意の座標と現在位置から方位角を算出する（ラジアン、正北が0で東回り）
		double arcDirection = calculateAngle(
				currentLocation.latitude,
				currentLocation.longitude,
				lng.latitude,
				lng.longitude);

		// コンパスの値からスマホが向いている方角におけるビューポートの左端の角度を出す
		double leftEdgeAngle =
			Math.toRadians(mDirectionManager.getDirectionDegree()) - (VIEWPORT_WIDTH_RADIANS / 2.0);

		// The negative edge is wrapped into 0..2π so it compares directly with bearings from
		// calculateAngle.
		if(leftEdgeAngle < 0){
			leftEdgeAngle += (Math.PI * 2.0);
		}

		// 左端からの角度差をビューポート幅に対する割合としてX座標に変換する
		if(arcDirection < leftEdgeAngle){
			// A bearing below the left edge means the viewport spans north. Example: heading 10°
			// gives an edge of -0.195, wrapped to 6.088 rad. Bearing 0.1 then gives (6.283 - 6.088
			// + 0.1) / 0.7392 ≈ 0.40 of the width, so 1080 px gives x = 431.
			plotPoint.x = (int)((double)mCameraViewSize.x *
				(((Math.PI * 2.0) - leftEdgeAngle + arcDirection) / VIEWPORT_WIDTH_RADIANS));
		}else{
			// A bearing past the right edge gives a fraction above 1, so x exceeds the view width
			// and isViewportContains rejects it.
			plotPoint.x =
				(int)((double)mCameraViewSize.x * ((arcDirection - leftEdgeAngle) / VIEWPORT_WIDTH_RADIANS));
		}

		// A larger screenOffset lifts the tag higher above the border line.
		plotPoint.y = calculateMapBorderY() - screenOffset;

		return plotPoint;
	}

	/**
	 * Calculate angle from coordinates
	 * @param currentLat
	 * @param currentLng
	 * @param markLat
	 * @param markLng
	 * @return Angle
	 */
	private double calculateAngle(double currentLat, double currentLng, double markLat, double markLng){
		// Treats the latitude and longitude differences as flat y and x. atan gives the angle from
		// the east axis, and π/2 minus it turns that into clockwise-from-north. Example:
		// north-east (1, 1) gives π/4; north-west (1, -1) gives 3π/4 + π = 7π/4. Eastward results
		// fall in (0, π) and westward ones in (π, 2π).
		double deltaLat = markLat - currentLat;
		double deltaLng = markLng - currentLng;

		double angleRadians = (Math.PI / 2.0) - Math.atan(deltaLat / deltaLng);

		// 現在位置より目的の位置が東か、西かで処理を振り分ける
		if(deltaLng > 0){	// 東
			// When deltaLng is 0 the division yields an infinity or NaN, but the later branches
			// return fixed angles without using it.
			return angleRadians;
		}else if(deltaLng < 0){	// 西
			return angleRadians + Math.PI;
		}else if(deltaLat < 0){	// 南
			return Math.PI;
		}else{	// 北、もしくは同じ場所
			return 0.0;
		}
	}

	/**
	 * Calculate Y-axis of map border.
	 * @return Y-axis of border.
	 */
	private int calculateMapBorderY(){
		// 角度状態を取得
		float tilt = mDirectionManager.getDirectionTilt();

		// tiltの値を10～80度の範囲にまとめる。
		if(80.0f < tilt){
			tilt = 80.0f;
		}else if(tilt < 10.0f){
			tilt = 10.0f;
		}

		// The integer division happens before the cast, so 640 / 90 gives 7, not 7.11.
		double lProportion = (double)(mDisplayHeight / 90);
		double retdata = (double)(tilt - 10.0f) * lProportion + (mDensity * Y_DISP_UPPER_DELTA);

		// 自分の端末の高さ以上にはしない（地面より下は描かない）
		return (int) (retdata > mDisplayPixcelHeight ? mDisplayPixcelHeight : retdata);
	}

	/**
	 * Accepts the point only if x lies between the view's screen x and its width, and y lies
	 * between its screen y and its height.
	 */
	private boolean isViewportContains(LatLng lng, int screenOffset){
		Point plotPoint = pointInViewForArtile(lng, screenOffset);

		// 計算した点がビューポート内に入っているか判定し、入っていたらtrueを返す
		if(plotPoint.x < mCameraViewLocation[0]){
			return false;
		}

		if(plotPoint.x > mCameraViewSize.x){
			return false;
		}

		if(plotPoint.y < mCameraViewLocation[1]){
			return false;
		}

		if(plotPoint.y > mCameraViewSize.y){
			return false;
		}

		return true;
	}

	/**
	 * Needed because plotInfoTag runs on the draw thread, not the UI thread.
	 */
	private void setVisibilityOnUiThread(final View view, final int visibility){
		runOnUiThread(new Runnable(){
			public void run(){
				view.setVisibility(visibility);
			}
		});
	}

	/**
	 * InfoTag ViewのClickListener。
	 * InfoTagをクリックしたら、詳細画面を表示させる。
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		public void onClick(View v){
			// This listener is attached only in createInfoTagView, so v is always an InfoTagView.
			InfoTagView infoTagView = (InfoTagView)v;
			HtmlContents contents =
				new HtmlContents(infoTagView.getTitle(), infoTagView.getDescription());

			Intent intent = new Intent(ARActivity.this, DetailActivity.class);
			// DetailActivity reads this parcel when the EXTRAS_INFORMATION flag is false or
			// absent.
			intent.putExtra(MainActivity.PARCEL_CONTENTS, contents);
			startActivity(intent);
		}
	};

	/**
	 * mThreadBreak is read and written only under mLock, so finish() from the UI thread is seen by
	 * run().
	 */
	private class ARDrawThread extends Thread{
		private boolean mThreadBreak = false;
		private Object mLock = new Object();

		public ARDrawThread(){
			mThreadBreak = false;
		}

		public void finish(){
			Logger.d(TAG, "finish()");
			synchronized(mLock){
				mThreadBreak = true;
				Logger.d(TAG, "finish(): mThreadBreak = true");
			}
		}

		public void run(){
			// Each loop checks the stop flag, then plots and sleeps outside the lock, so finish()
			// never waits for a drawing pass.
			while(true){
				synchronized(mLock){
					if(mThreadBreak){
						Logger.d(TAG, "Client thread is break. mThreadBreak == true");
						return;
					}
				}
				plotInfoTag();
				SystemClock.sleep(DRAW_INTERVAL_MILLIS);
			}
		}
	}
}
