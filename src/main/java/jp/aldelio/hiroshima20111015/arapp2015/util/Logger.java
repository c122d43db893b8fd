/*
 * Forwards debug and warning messages unchanged to Android's Log under the caller's tag.
 */
package jp.aldelio.hiroshima20111015.arapp2015.util;

import android.util.Log;

/**
 * ログ出力
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
