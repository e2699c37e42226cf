/*
 * Stores longs in a private preferences file named after the package. Each call looks the file up
 * again. putLong commits with apply, which writes to disk in the background, yet a following
 * getLong already sees the value.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's private SharedPreferences.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }
}
