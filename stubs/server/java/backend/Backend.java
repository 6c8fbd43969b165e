// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 with state in memory, seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    public interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    /** Thrown by a handler (or Req.user / Req.takeSaveToken) to answer {"state":state,"return_data":msg}. */
    public static class Stop extends RuntimeException {
        public final int state;

        public Stop(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    public static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> saveTokens = new HashSet<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    String lastCaptcha;
    final File dir;
    private JsonObject state;
    private int fileCount;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        dir = Files.createTempDirectory("backend").toFile();
        String seed;
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            seed = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
        }
        state = JsonParser.parseString(seed.replace("{base}", base())).getAsJsonObject();
        Matcher m = Pattern.compile(Pattern.quote(base() + "/files/") + "([\\w.-]+\\.png)").matcher(state.toString());
        while (m.find()) {
            File f = new File(dir, m.group(1));
            if (!f.exists()) {
                Files.write(f.toPath(), png(solid(new Color(m.group(1).hashCode() & 0xffffff))));
            }
        }
        // Area classes: each registers its f/a handlers here.
        LoginApi.register(this);
        ConfigApi.register(this);
        OrdersApi.register(this);
        PatrolApi.register(this);
        ServiceApi.register(this);
        DoorApi.register(this);
        server.createContext("/", this::serve);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] a) {
        int port = Integer.parseInt(a.length > 0 ? a[0] : System.getProperty("backend.port", "8765"));
        System.out.println(start(port).url());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return base() + "/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject state() {
        return state;
    }

    public void on(String fa, Handler h) {
        handlers.put(fa, h);
    }

    public synchronized String captcha(String vsid) {
        return captchas.get(vsid);
    }

    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    // ---- replies

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 1);
        o.add("return_data", data);
        return o;
    }

    public static JsonObject ok(String msg) {
        return ok(new JsonPrimitive(msg));
    }

    public static JsonObject fail(String msg) {
        return reply(0, msg);
    }

    public static JsonObject reply(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("return_data", msg);
        return o;
    }

    // ---- sessions and save tokens

    String openSession(String userId) {
        String key = random(32);
        sessions.put(key, userId);
        return key;
    }

    JsonObject sessionUser(String userId, String key) {
        if (userId == null || !userId.equals(sessions.get(key))) {
            throw new Stop(5, "登录已过期，请重新登录");
        }
        return find("users", "user_id", userId);
    }

    String newSaveToken() {
        String t = random(32);
        saveTokens.add(t);
        return t;
    }

    void takeSaveToken(String t) {
        if (!saveTokens.remove(t)) {
            throw new Stop(4, "安全令牌失效");
        }
    }

    // ---- helpers for the areas

    public JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    public static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public JsonObject find(String collection, String key, String value) {
        return find(list(collection), key, value);
    }

    public String nextId(String collection, String key) {
        long max = 0;
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key)) {
                max = Math.max(max, Long.parseLong(o.get(key).getAsString()));
            }
        }
        return String.valueOf(max + 1);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One page: start_num is an item offset, per_pager_nums the size (default 10). */
    public static JsonArray page(JsonArray all, Req r) {
        return page(all, Integer.parseInt(r.get("start_num", "0")), Integer.parseInt(r.get("per_pager_nums", "10")));
    }

    /** One page from an item offset; callers whose start_num is a page number pass n * per. */
    public static JsonArray page(JsonArray all, int from, int per) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && out.size() < per; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public static String random(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(RANDOM.nextInt(36)));
        }
        return s.toString();
    }

    public static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    /** Full URL of a kept file; a file outside the server's folder is copied in first. */
    public String keep(File f) {
        try {
            if (!dir.equals(f.getParentFile())) {
                File to = newFile(f.getName());
                Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                f = to;
            }
            return base() + "/files/" + f.getName();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    synchronized File newFile(String original) {
        String ext = original == null ? "" : original.replaceAll("^.*?(\\.\\w+)?$", "$1");
        return new File(dir, "up" + (++fileCount) + "_" + random(6) + ext);
    }

    public static BufferedImage solid(Color c) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return img;
    }

    public static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File f = new File(dir, path.substring(7));
                if (!f.isFile() || f.getName().contains("..")) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(f.getName());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
            } else if (path.equals("/index.php")) {
                api(ex);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws Exception {
        Req r = new Req(this, ex);
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"), r);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String fa = r.get("f") + "/" + r.get("a");
        System.out.println(fa);
        JsonElement out;
        JsonObject app = state.getAsJsonObject("app");
        if (!app.get("app_id").getAsString().equals(r.get("app_id"))
                || !app.get("app_secret").getAsString().equals(r.get("app_secret"))
                || !"mlgj_api".equals(r.get("m")) || !r.has("access_token")) {
            out = fail("非法请求");
        } else if (!handlers.containsKey(fa)) {
            out = fail("未知接口");
        } else {
            try {
                synchronized (this) {
                    out = handlers.get(fa).handle(r);
                }
            } catch (Stop s) {
                out = reply(s.state, s.getMessage());
            }
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (r.rawBody != null) {
            send(ex, 200, r.rawType, r.rawBody);
        } else {
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4;
            int to = next - 2;
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null && filename != null) {
                File f = newFile(filename);
                Files.write(f.toPath(), Arrays.copyOfRange(body, from, to));
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(f);
            } else if (name != null) {
                r.params.putIfAbsent(name, new String(body, from, to - from, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
