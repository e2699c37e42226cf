/*
 * Static pass-throughs to android.util.Log. log uses the fixed tag at debug level; the other
 * methods take the caller's tag and choose error, debug or info level.
 */
package utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {
    private static final String TAG = "PhotoVideoMaker";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
