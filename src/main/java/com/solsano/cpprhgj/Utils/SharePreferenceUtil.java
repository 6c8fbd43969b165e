/*
 * Wraps one private SharedPreferences file, either the default one or a named one. It has typed
 * getters that take a default and setters that save at once.
 */
package com.solsano.cpprhgj.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    /** The file the app keeps its user and settings in; SharedPreUtils reads the same one. */
    public static final String NAME = "mlgj_config";
    private SharedPreferences sp;

    public SharePreferenceUtil(Context context) {
        this(context, NAME);
    }

    public SharePreferenceUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        // commit writes to disk before returning, so the value is saved before the next line runs,
        // at the cost of blocking the calling thread.
        sp.edit().putString(key, value).commit();
    }

    /**
     * Does the same as remove.
     */
    public void deleteString(String key) {
        remove(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void clear() {
        // Removes every key in the file, not only the ones this class set, and so affects
        // SharedPreUtils readers too.
        sp.edit().clear().commit();
    }
}
