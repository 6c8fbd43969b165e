// Inspections, attendance and dustbins for the replacement backend.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PatrolApi {
    static final String[] DATED = {"patrol_tasks", "patrol_records", "attendance_signs", "dustbin_commands"};

    static void register(Backend b) {
        for (String name : DATED) {
            b.state().add(name, JsonParser.parseString(days(b.list(name).toString())));
        }
        b.on("inspection/home", r -> home(b, r));
        b.on("inspection/task_list", r -> taskList(b, r));
        b.on("inspection/history", r -> history(b, r, false));
        b.on("inspection/abnormal", r -> history(b, r, true));
        b.on("inspection/task_content", r -> taskContent(b, r));
        b.on("inspection/search", r -> search(b, r));
        b.on("inspection/scan", r -> scan(b, r));
        b.on("inspection/unit_content", r -> unitContent(b, r));
        b.on("inspection/do_task", r -> doTask(b, r));
        b.on("inspection/taskc_info", r -> taskcInfo(b, r));
        PatrolAttendance.register(b);
    }

    /** Seed dates are written "{day-3}" (three days ago) so the seeded tasks and signs stay around today. */
    static String days(String s) {
        Matcher m = Pattern.compile("\\{day([+-]\\d+)\\}").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, LocalDate.now().plusDays(Long.parseLong(m.group(1).replace("+", ""))).toString());
        }
        m.appendTail(out);
        return out.toString();
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** The query parameter qr_code of a scanned link, or the whole text when it has none. */
    static String qrCode(String text) throws UnsupportedEncodingException {
        Matcher m = Pattern.compile("[?&]qr_code=([^&#]*)").matcher(text);
        return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : text.trim();
    }

    static boolean inCommunity(JsonObject o, Req r) {
        String c = r.get("community_id", "");
        return c.isEmpty() || c.equals(s(o, "community_id"));
    }

    static List<JsonObject> myTasks(Backend b, Req r, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("patrol_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (inCommunity(t, r) && t.getAsJsonArray("user_ids").toString().contains("\"" + userId + "\"")) {
                out.add(t);
            }
        }
        out.sort((x, y) -> s(y, "start_time").compareTo(s(x, "start_time")));
        return out;
    }

    static List<JsonObject> contents(Backend b, String taskId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("patrol_contents")) {
            if (s(e.getAsJsonObject(), "task_id").equals(taskId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject record(Backend b, String taskCid) {
        return b.find("patrol_records", "task_cid", taskCid);
    }

    static boolean overdue(JsonObject task) {
        return s(task, "end_time").compareTo(Backend.now()) < 0;
    }

    static int doneCount(Backend b, JsonObject task) {
        int n = 0;
        for (JsonObject c : contents(b, s(task, "task_id"))) {
            if (record(b, s(c, "task_cid")) != null) {
                n++;
            }
        }
        return n;
    }

    static boolean taskDone(Backend b, JsonObject task) {
        return doneCount(b, task) == contents(b, s(task, "task_id")).size();
    }

    static String taskState(Backend b, JsonObject task) {
        if (taskDone(b, task)) {
            return "已完成";
        }
        if (overdue(task)) {
            return "已逾期";
        }
        if (doneCount(b, task) == 0 && s(task, "start_time").compareTo(Backend.now()) > 0) {
            return "未开始";
        }
        return "进行中";
    }

    static String names(Backend b, JsonArray userIds) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement id : userIds) {
            JsonObject u = b.find("users", "user_id", id.getAsString());
            if (u != null) {
                sb.append(sb.length() > 0 ? "、" : "").append(s(u, "ture_name"));
            }
        }
        return sb.toString();
    }

    static JsonElement home(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        int all = 0;
        int done = 0;
        int due = 0;
        for (JsonObject t : myTasks(b, r, me)) {
            all++;
            if (taskDone(b, t)) {
                done++;
            } else if (overdue(t)) {
                due++;
            }
        }
        int abnormal = 0;
        for (JsonElement e : b.list("patrol_records")) {
            JsonObject rec = e.getAsJsonObject();
            if (inCommunity(rec, r) && "N".equals(s(rec, "is_normal"))) {
                abnormal++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("all_tasks", String.valueOf(all));
        o.addProperty("task_completed", String.valueOf(done));
        o.addProperty("abnormal_nums", String.valueOf(abnormal));
        o.addProperty("due_patrol", String.valueOf(due));
        return Backend.ok(o);
    }

    static JsonElement taskList(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        String type = r.get("type", "A");
        JsonArray rows = new JsonArray();
        for (JsonObject t : myTasks(b, r, me)) {
            boolean done = taskDone(b, t);
            if (type.equals("Y") && !done || type.equals("N") && done) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("task_id", s(t, "task_id"));
            o.addProperty("task_cid", "");
            o.addProperty("task_name", s(t, "task_name"));
            o.addProperty("name", names(b, t.getAsJsonArray("user_ids")));
            o.addProperty("position", s(t, "position"));
            o.addProperty("post_time", s(t, "start_time"));
            o.addProperty("state", taskState(b, t));
            rows.add(o);
        }
        return Backend.ok(Backend.page(rows, r));
    }

    /** Rows of finished patrols: mine (history) or every abnormal one of the community. */
    static JsonElement history(Backend b, Req r, boolean abnormal) {
        String me = s(r.user(), "user_id");
        List<JsonObject> recs = new ArrayList<>();
        for (JsonElement e : b.list("patrol_records")) {
            JsonObject rec = e.getAsJsonObject();
            if (inCommunity(rec, r) && (abnormal ? "N".equals(s(rec, "is_normal")) : me.equals(s(rec, "user_id")))) {
                recs.add(rec);
            }
        }
        recs.sort((x, y) -> s(y, "post_time").compareTo(s(x, "post_time")));
        JsonArray rows = new JsonArray();
        for (JsonObject rec : recs) {
            JsonObject c = b.find("patrol_contents", "task_cid", s(rec, "task_cid"));
            JsonObject u = b.find("users", "user_id", s(rec, "user_id"));
            JsonObject o = new JsonObject();
            o.addProperty("task_id", "");
            o.addProperty("task_cid", s(rec, "task_cid"));
            o.addProperty("task_name", s(c, "device_name"));
            o.addProperty("name", u == null ? "" : s(u, "ture_name"));
            o.addProperty("position", s(c, "position"));
            o.addProperty("post_time", s(rec, "post_time"));
            o.addProperty("state", "Y".equals(s(rec, "is_normal")) ? "正常" : "异常");
            rows.add(o);
        }
        return Backend.ok(Backend.page(rows, r));
    }

    /** One content row; state Y done, N not done, E not done after the task's end. */
    static JsonObject contentRow(Backend b, JsonObject c) {
        JsonObject t = b.find("patrol_tasks", "task_id", s(c, "task_id"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"task_cid", "task_id", "task_no", "device_name", "device_number", "device_model"}) {
            o.addProperty(k, s(c, k));
        }
        o.addProperty("state", record(b, s(c, "task_cid")) != null ? "Y" : overdue(t) ? "E" : "N");
        return o;
    }

    static JsonElement taskContent(Backend b, Req r) {
        r.user();
        JsonObject t = b.find("patrol_tasks", "task_id", r.get("task_id", ""));
        if (t == null) {
            return Backend.fail("巡检任务不存在");
        }
        String type = r.get("type", "A");
        JsonArray rows = new JsonArray();
        for (JsonObject c : contents(b, s(t, "task_id"))) {
            boolean done = record(b, s(c, "task_cid")) != null;
            if (type.equals("A") || type.equals("Y") == done) {
                rows.add(contentRow(b, c));
            }
        }
        return Backend.ok(Backend.page(rows, r));
    }

    static JsonElement search(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        String key = r.get("key_word", "");
        JsonArray rows = new JsonArray();
        for (JsonObject t : myTasks(b, r, me)) {
            for (JsonObject c : contents(b, s(t, "task_id"))) {
                String text = s(t, "task_name") + "|" + s(c, "task_no") + "|" + s(c, "device_name") + "|" + s(c, "device_number")
                        + "|" + s(c, "device_model") + "|" + s(c, "position") + "|" + s(c, "point_code");
                if (text.contains(key)) {
                    rows.add(contentRow(b, c));
                }
            }
        }
        return Backend.ok(Backend.page(rows, r));
    }

    static JsonElement scan(Backend b, Req r) throws Exception {
        String me = s(r.user(), "user_id");
        String code = qrCode(r.get("key_str", ""));
        JsonArray rows = new JsonArray();
        for (JsonObject t : myTasks(b, r, me)) {
            for (JsonObject c : contents(b, s(t, "task_id"))) {
                if (s(c, "point_code").equals(code)) {
                    rows.add(contentRow(b, c));
                }
            }
        }
        return Backend.ok(Backend.page(rows, r));
    }

    static JsonElement unitContent(Backend b, Req r) {
        r.user();
        JsonObject c = b.find("patrol_contents", "task_cid", r.get("task_cid", ""));
        if (c == null) {
            return Backend.fail("巡检内容不存在");
        }
        JsonObject rec = record(b, s(c, "task_cid"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject done = rec == null ? null : Backend.find(rec.getAsJsonArray("rlt"), "ipuc_id", s(item, "ipuc_id"));
            JsonObject o = new JsonObject();
            o.addProperty("ipuc_id", s(item, "ipuc_id"));
            o.addProperty("content", s(item, "content"));
            o.addProperty("is_normal", done == null ? "" : s(done, "is_normal"));
            rows.add(o);
        }
        return Backend.ok(rows);
    }

    static JsonElement doTask(Backend b, Req r) {
        JsonObject me = r.user();
        JsonObject c = b.find("patrol_contents", "task_cid", r.get("task_cid", ""));
        if (c == null) {
            return Backend.fail("巡检内容不存在");
        }
        if (record(b, s(c, "task_cid")) != null) {
            return Backend.fail("该设备已巡检");
        }
        String normal = r.get("is_normal", "");
        if (!normal.equals("Y") && !normal.equals("N")) {
            return Backend.fail("请选择巡查结果");
        }
        Map<String, String> marks = new TreeMap<>();
        for (String pair : r.get("rlt_str", "").split("@")) {
            String[] kv = pair.split("\\|");
            if (kv.length == 2) {
                marks.put(kv[0], kv[1]);
            }
        }
        JsonArray rlt = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            String mark = marks.get(s(item, "ipuc_id"));
            if (!"Y".equals(mark) && !"N".equals(mark)) {
                return Backend.fail("请选择检查内容");
            }
            JsonObject o = new JsonObject();
            o.addProperty("ipuc_id", s(item, "ipuc_id"));
            o.addProperty("content", s(item, "content"));
            o.addProperty("is_normal", mark);
            rlt.add(o);
        }
        Map<Integer, File> photos = new TreeMap<>();
        for (Map.Entry<String, List<File>> e : r.files.entrySet()) {
            Matcher m = Pattern.compile("images\\[(\\d+)\\]").matcher(e.getKey());
            if (m.matches() && !e.getValue().isEmpty()) {
                photos.put(Integer.parseInt(m.group(1)), e.getValue().get(0));
            }
        }
        JsonArray images = new JsonArray();
        for (File f : photos.values()) {
            images.add(r.fileUrl(f));
        }
        JsonObject t = b.find("patrol_tasks", "task_id", s(c, "task_id"));
        JsonObject rec = new JsonObject();
        rec.addProperty("record_id", b.nextId("patrol_records", "record_id"));
        rec.addProperty("task_cid", s(c, "task_cid"));
        rec.addProperty("task_id", s(c, "task_id"));
        rec.addProperty("community_id", s(t, "community_id"));
        rec.addProperty("user_id", s(me, "user_id"));
        rec.addProperty("is_normal", normal);
        rec.add("rlt", rlt);
        rec.add("images", images);
        rec.addProperty("remarks", r.get("remarks", ""));
        rec.addProperty("lon", r.get("lon", ""));
        rec.addProperty("lat", r.get("lat", ""));
        rec.addProperty("post_time", Backend.now());
        b.list("patrol_records").add(rec);
        return Backend.ok("提交成功");
    }

    static JsonElement taskcInfo(Backend b, Req r) {
        r.user();
        JsonObject c = b.find("patrol_contents", "task_cid", r.get("task_cid", ""));
        JsonObject rec = c == null ? null : record(b, s(c, "task_cid"));
        if (rec == null) {
            return Backend.fail("该设备尚未巡检");
        }
        JsonArray ivv = new JsonArray();
        for (JsonElement e : rec.getAsJsonArray("images")) {
            JsonObject o = new JsonObject();
            o.addProperty("images", e.getAsString());
            ivv.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("is_normal", "Y".equals(s(rec, "is_normal")) ? "正常" : "异常");
        o.add("rlt_str", rec.getAsJsonArray("rlt"));
        o.add("ivv_json", ivv);
        o.addProperty("remarks", s(rec, "remarks"));
        o.addProperty("iplan_device_name", s(c, "device_name"));
        return Backend.ok(o);
    }
}
