/*
 * Gives the same reads and writes as SharePreferenceUtil, but as static methods that look the file
 * up from the given context on each call.
 */
package com.solsano.cpprhgj.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Static access to the same preferences file as SharePreferenceUtil(Context). */
public class SharedPreUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SharePreferenceUtil.NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        // A missing key comes back as an empty string, not null.
        return getString(key, "", context);
    }

    public static String getString(String key, String def, Context context) {
        return sp(context).getString(key, def);
    }

    public static void putString(String key, String value, Context context) {
        // commit saves synchronously, so the value is on disk when this returns.
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def, Context context) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void clear(Context context) {
        // Clears the whole shared file, which SharePreferenceUtil instances read as well.
        sp(context).edit().clear().commit();
    }
}
