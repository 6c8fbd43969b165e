/*
 * Fills the parameter maps sent with server requests and signs them. setMap adds the app id and
 * secret, the route values m, f and a, and an access_token made by getString. AddMap also adds the
 * user id and session key. SaveToken and GetSaveToken build and send a save-token request. The
 * remaining helpers give an MD5 hex digest, a device id and a phone number check.
 */
package com.solsano.cpprhgj.Utils;

import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Encrypt {
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set once when the class loads, then refreshed by every getString call.
     */
    public static String timestr = formatter.format(new Date());

    public static void setMap(HashMap<String, String> map, String m, String f, String a) {
        map.put("app_id", Command.app_id);
        map.put("app_secret", Command.app_secret);
        map.put("m", m);
        map.put("f", f);
        map.put("a", a);
        map.put("access_token", getString(m, f, a));
    }

    public static void AddMap(HashMap<String, String> map, String m, String f, String a, String userId, String session) {
        setMap(map, m, f, a);
        map.put("user_id", userId);
        map.put("session_key", session);
    }

    public static String getString(String m, String f, String a) {
        String day;
        // SimpleDateFormat is not thread safe, so the shared formatter is used under its own lock.
        synchronized (formatter) {
            day = formatter.format(new Date());
            timestr = day;
        }
        // The token is the MD5 of app id, m, f, a, secret and today's yyyy-MM-dd date joined
        // together, so it changes when the date does.
        return MD5(Command.app_id + m + f + a + Command.app_secret + day);
    }

    public static void SaveToken(HashMap<String, String> map, String saveId) {
        setMap(map, "mlgj_api", "app_config", "get_save_token");
        map.put("save_id", saveId);
    }

    public static void GetSaveToken(String saveId, Handler handler, int what) {
        HashMap<String, String> map = new HashMap<String, String>();
        SaveToken(map, saveId);
        Futil.xutils(Command.TextUrl, map, handler, what);
    }

    public static String getSaveString() {
        String id = Settings.Secure.getString(AppcationUtils.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be empty, and "android" is used then.
        return TextUtils.isEmpty(id) ? "android" : id;
    }

    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest becomes 32
                // characters; & 0xff keeps negative bytes in 0 to 255.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java requires MD5 and UTF-8 to be present, so this is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    public static boolean checkPhoneNum(String phone) {
        // Matches eleven digits: a 1, then 3 to 9, then nine more; null gives false.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
