// One call to the backend: merged parameters, uploads, cookies and the signed-in user.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final Backend b;
    final HttpExchange ex;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, List<File>> files = new HashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    String rawType;
    byte[] rawBody;

    Req(Backend b, HttpExchange ex) {
        this.b = b;
        this.ex = ex;
    }

    public Map<String, String> params() {
        return params;
    }

    public boolean has(String k) {
        return params.containsKey(k);
    }

    public String get(String k) {
        return params.get(k);
    }

    public String get(String k, String def) {
        String v = params.get(k);
        return v == null || v.isEmpty() ? def : v;
    }

    public List<File> files(String name) {
        return files.getOrDefault(name, new ArrayList<>());
    }

    public String fileUrl(File f) {
        return b.keep(f);
    }

    /** The signed-in user (user_id + session_key), or Stop(5). */
    public JsonObject user() {
        return b.sessionUser(get("user_id"), get("session_key"));
    }

    /** Consumes the request's save_token, or Stop(4). */
    public void takeSaveToken() {
        b.takeSaveToken(get("save_token"));
    }

    public String cookie(String name) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all != null) {
            for (String c : all.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    public void header(String name, String value) {
        headers.put(name, value);
    }

    /** Answer raw bytes instead of the handler's JSON. */
    public void raw(String type, byte[] body) {
        rawType = type;
        rawBody = body;
    }
}
