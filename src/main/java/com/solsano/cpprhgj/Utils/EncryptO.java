/*
 * Puts the same fields as Encrypt.AddMap into a map with Object values, so file parts can sit
 * beside them. The token comes from Encrypt.getString.
 */
package com.solsano.cpprhgj.Utils;

import com.solsano.cpprhgj.constant.Command;

import java.util.HashMap;

/** Encrypt.AddMap for a request whose map also holds files (Object values). */
public class EncryptO {

    public static void AddMap(HashMap<String, Object> map, String m, String f, String a, String userId, String session) {
        map.put("app_id", Command.app_id);
        map.put("app_secret", Command.app_secret);
        map.put("m", m);
        map.put("f", f);
        map.put("a", a);
        map.put("access_token", Encrypt.getString(m, f, a));
        map.put("user_id", userId);
        map.put("session_key", session);
    }
}
