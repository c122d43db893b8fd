/*
 * Stateless helpers that turn platform readings into values the app uses: display metrics, the
 * back camera's id, the preview rotation and size, the last known position and the distance to it,
 * and KML coordinate and colour strings. Each method works only on its arguments, except
 * calculateDistance, which reads the position through getCurrentLocation. The camera methods treat
 * -1 as 'no camera', which is the value getBackCameraId returns when no camera faces back.
 */
package jp.aldelio.hiroshima20111015.arapp2015.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面、カメラ、位置情報、KML の値の変換に使う共通処理
 */
public class Utility {

    /** 画面の密度 */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** 画面サイズ（px） */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * 背面カメラのID
     * @return 最初の背面カメラのID、無ければ -1
     */
    public static int getBackCameraId() {
        // One CameraInfo is reused for every id, and the loop returns the lowest id that faces
        // back.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Camera.setDisplayOrientation に渡す角度。カメラが無い (-1) 場合は 0
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:  degrees = 90;  break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        // A front camera mounted at 270 with the display at rotation 90 gives (270 + 90) % 360 =
        // 0, then (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前面カメラは鏡像になる
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back camera mounted at 90 with the display at rotation 0 gives (90 - 0 + 360) % 360 =
        // 90, and at rotation 90 it gives 0. The + 360 keeps the remainder from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * アスペクト比が最も近く、次に高さが最も近いプレビューサイズ
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // The aspect ratio is compared first, and height only breaks exact ties. For a 600x450
        // target (1.333), 176x144 (1.222, off by 0.111) beats 1280x720 (1.778, off by 0.444). An
        // empty list returns null.
        double targetRatio = (double) width / height;
        Camera.Size optimalSize = null;
        double minRatioDiff = Double.MAX_VALUE;
        int minHeightDiff = Integer.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
            int heightDiff = Math.abs(size.height - height);
            if (ratioDiff < minRatioDiff || (ratioDiff == minRatioDiff && heightDiff < minHeightDiff)) {
                optimalSize = size;
                minRatioDiff = ratioDiff;
                minHeightDiff = heightDiff;
            }
        }
        return optimalSize;
    }

    /**
     * 最後に得られた現在位置（GPS、次にネットワーク）
     * @return 不明なら null
     */
    @SuppressLint("MissingPermission")
    public static LatLng getCurrentLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The network fix is read only when GPS has none.
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    /**
     * 現在位置からの距離（m）
     * @return どちらかの位置が不明なら Double.MAX_VALUE
     */
    public static double calculateDistance(Context context, LatLng latLng) {
        LatLng current = getCurrentLocation(context);
        if (current == null || latLng == null) {
            // MAX_VALUE makes an unknown distance larger than any real one in an ascending
            // comparison.
            return Double.MAX_VALUE;
        }
        float[] results = new float[1];
        // A one-element array asks only for the distance in metres, so distanceBetween leaves out
        // the bearings.
        Location.distanceBetween(current.latitude, current.longitude, latLng.latitude, latLng.longitude, results);
        return results[0];
    }

    /**
     * KML の座標文字列（空白区切りの "経度,緯度[,高度]"）を LatLng のリストにする
     */
    public static List<LatLng> str2LatLng(String coordinates) {
        List<LatLng> points = new ArrayList<>();
        // Splitting on runs of whitespace accepts spaces, tabs and newlines between tuples. A
        // blank string yields a single empty tuple, which the length check skips, so the result is
        // an empty list.
        for (String tuple : coordinates.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            if (values.length < 2) {
                continue;
            }
            // KML puts longitude first, so "132.45,34.39,0" becomes LatLng(34.39, 132.45) and the
            // altitude is ignored. A non-numeric part throws NumberFormatException out of this
            // method.
            points.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
        }
        return points;
    }

    /**
     * 色の文字列を Android の ARGB 値にする
     * @param isArgb true なら "#AARRGGBB" か "#RRGGBB"、false なら KML の "aabbggrr"（# は任意）
     * @return 読めない場合は 0
     */
    public static int convertColorFromString(String colorString, boolean isArgb) {
        if (colorString == null) {
            return 0;
        }
        String color = colorString.trim();
        try {
            if (isArgb) {
                return Color.parseColor(color);
            }
            String abgr = color.replace("#", "");
            if (abgr.length() != 8) {
                return 0;
            }
            // Parsing as a long lets values from 80000000 upward fit; the cast then keeps the low
            // 32 bits.
            int value = (int) Long.parseLong(abgr, 16);
            // The bytes are read in aabbggrr order. For "ff0000ff" that gives alpha ff, red ff
            // (the low byte), green 00 and blue 00, which is 0xFFFF0000.
            return Color.argb(value >>> 24, value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
