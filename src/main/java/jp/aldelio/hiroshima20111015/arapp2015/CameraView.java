/*
 * Shows the back camera's preview in a SurfaceView. The constructor resolves the back camera id
 * and display orientation and registers a surface callback. The camera is opened and attached when
 * the surface is created, sized and started on the first surfaceChanged, and stopped and released
 * when the surface is destroyed. Touching the view starts autofocus while a camera is open.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import jp.aldelio.hiroshima20111015.arapp2015.util.Logger;
import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class CameraView extends SurfaceView{
	private static final String TAG = "AR-CameraView";

	private Camera mCamera = null;
	private SurfaceHolder mSurfaceHolder = null;

	/**
	 * Reset on each surfaceCreated and set once the preview starts, so later surfaceChanged calls
	 * do not restart it.
	 */
	private boolean isPreviewing = false;

	private int mCameraId = -1;
	private int mOrientation = 0;

	public CameraView(Activity activity){
		super(activity.getApplicationContext());

		mCameraId = Utility.getBackCameraId();
		mOrientation = Utility.getCameraDisplayOrientation(activity, mCameraId);

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(mSurfaceCallback);

		this.setOnTouchListener(mOnTouchListener);
	}

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback(){
		public void surfaceCreated(SurfaceHolder holder){
			// カメラの起動
			if(mCameraId == -1){
				Logger.w(TAG, "surfaceCreated(): mCameraId == -1.");
				return;
			}

			isPreviewing = false;	// Reset

			try{
				mCamera = Camera.open(mCameraId);
				mCamera.setDisplayOrientation(mOrientation);
				mCamera.setPreviewDisplay(holder);
			}catch(Exception e){
				// Exceptions are printed and swallowed; if open itself fails, mCamera is not
				// assigned and surfaceChanged returns early.
				e.printStackTrace();
			}

		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
			// プレビューを開始
			if(mCamera == null){
				Logger.w(TAG, "surfaceChanged(): mCamera is null.");
				return;
			}

			if(!isPreviewing){	// プレビューが開始されていない?
				// The preview is stopped before its parameters are changed.
				mCamera.stopPreview();

				Camera.Parameters params = mCamera.getParameters();
				Camera.Size previewSize =
					Utility.getOptimalPreviewSize(params.getSupportedPreviewSizes(), width, height);

				params.setPreviewSize(previewSize.width, previewSize.height);

				mCamera.setParameters(params);
				mCamera.startPreview();
				isPreviewing = true;
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder){
			if(mCamera != null){
				// The callback is cleared and the preview stopped before release. mCamera is then
				// nulled so touch and autofocus handlers skip the released camera.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
			}
			mCamera = null;
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View view, MotionEvent event){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(mCamera != null){
					mCamera.autoFocus(mAutoFocusCallback);
				}
			}

			// Returning false leaves the touch event unconsumed.
			return false;
		}
	};

	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback(){
		public void onAutoFocus(boolean result, Camera camera){
			if(mCamera != null){
				// Once a focus pass completes, another pass is started with no callback.
				mCamera.autoFocus(null);
			}
		}
	};
}
