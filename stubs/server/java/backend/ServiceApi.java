// Owners, complaints, notices, contacts, profile and manager services for the replacement backend.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ServiceApi {
    static void register(Backend b) {
        for (JsonElement e : b.list("parking")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("minutes_ago")) {
                long at = System.currentTimeMillis() - p.remove("minutes_ago").getAsLong() * 60000L;
                p.addProperty("in_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)));
            }
        }
        b.on("user/owner_list", r -> ownerList(b, r));
        b.on("user/owner_info", r -> ownerInfo(b, r));
        b.on("user/owner_pass", r -> ownerPass(b, r));
        b.on("service/park_fee", r -> parkFee(b, r));
        b.on("service/feedback_list", r -> feedbackList(b, r));
        b.on("service/feedback_info", r -> feedbackInfo(b, r));
        b.on("service/reply_feedback", r -> replyFeedback(b, r));
        b.on("user/msg", r -> notices(b, r));
        b.on("service/home", r -> home(b, r));
        b.on("msg/owner_list", r -> residents(b, r));
        b.on("service/service_order_list", r -> serviceOrders(b, r));
        b.on("service/dsservice_list", r -> expressOrders(b, r));
        ServiceUserApi.register(b);
    }

    // ---- helpers

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            out.add(k, o.has(k) ? o.get(k).deepCopy() : new JsonPrimitive(""));
        }
        return out;
    }

    /** Items of a collection whose key equals value, in collection order. */
    static List<JsonObject> where(Backend b, String collection, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(s(o, key))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The same, newest first by timeKey. */
    static List<JsonObject> newest(Backend b, String collection, String key, String value, String timeKey) {
        List<JsonObject> out = where(b, collection, key, value);
        out.sort((x, y) -> s(y, timeKey).compareTo(s(x, timeKey)));
        return out;
    }

    /** {community, building, unit, room} of a room id from the communities tree, or null. */
    static JsonObject[] room(Backend b, String roomId) {
        for (JsonElement c : b.list("communities")) {
            for (JsonElement bu : c.getAsJsonObject().getAsJsonArray("buildings")) {
                for (JsonElement u : bu.getAsJsonObject().getAsJsonArray("units")) {
                    for (JsonElement rm : u.getAsJsonObject().getAsJsonArray("rooms")) {
                        if (s(rm.getAsJsonObject(), "room_id").equals(roomId)) {
                            return new JsonObject[]{c.getAsJsonObject(), bu.getAsJsonObject(), u.getAsJsonObject(), rm.getAsJsonObject()};
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Writes an HTML page into the server's files and gives its URL. */
    static String page(Backend b, String name, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        Files.write(new File(b.dir, name).toPath(), html.getBytes(StandardCharsets.UTF_8));
        return b.base() + "/files/" + name;
    }

    // ---- owner audits

    static JsonElement ownerList(Backend b, Req r) {
        r.user();
        JsonArray rows = new JsonArray();
        for (JsonObject a : newest(b, "owner_audits", "community_id", r.get("community_id", ""), "post_time")) {
            if (s(a, "status").equals("W")) {
                rows.add(pick(a, "audit_id", "avatar", "nick_name", "post_time"));
            }
        }
        return Backend.ok(Backend.page(rows, r));
    }

    static JsonElement ownerInfo(Backend b, Req r) {
        r.user();
        JsonObject a = b.find("owner_audits", "audit_id", r.get("audit_id", ""));
        if (a == null) {
            return Backend.fail("审核信息不存在");
        }
        JsonObject o = pick(a, "audit_id", "nick_name", "sex", "avatar", "city_name", "up_files");
        JsonObject[] at = room(b, s(a, "room_id"));
        o.addProperty("community_name", at == null ? "" : s(at[0], "community_name"));
        o.addProperty("building_name", at == null ? "" : s(at[1], "building_no"));
        o.addProperty("unit_number", at == null ? "" : s(at[2], "unit_name"));
        o.addProperty("room_number", at == null ? "" : s(at[3], "room_number"));
        return Backend.ok(o);
    }

    static JsonElement ownerPass(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject a = b.find("owner_audits", "audit_id", r.get("audit_id", ""));
        if (a == null) {
            return Backend.fail("审核信息不存在");
        }
        if (!s(a, "status").equals("W")) {
            return Backend.fail("该申请已审核");
        }
        String pass = r.get("is_passed", "");
        if (!pass.equals("Y") && !pass.equals("N")) {
            return Backend.fail("审核结果无效");
        }
        a.addProperty("status", pass);
        a.addProperty("remark", r.get("remark", ""));
        a.addProperty("audit_user_id", s(u, "user_id"));
        a.addProperty("audit_time", Backend.now());
        if (pass.equals("Y")) {
            JsonObject res = new JsonObject();
            res.addProperty("resident_id", b.nextId("residents", "resident_id"));
            res.addProperty("room_id", s(a, "room_id"));
            res.addProperty("true_name", s(a, "true_name"));
            res.addProperty("nick_name", s(a, "nick_name"));
            res.addProperty("sex", s(a, "sex"));
            res.addProperty("mobile_phone", s(a, "mobile_phone"));
            res.addProperty("chat_account", "owner_a" + s(a, "audit_id"));
            res.addProperty("avatar", s(a, "avatar"));
            b.list("residents").add(res);
        }
        return Backend.ok(pass.equals("Y") ? "审核已通过" : "已拒绝该申请");
    }

    // ---- parking

    static JsonElement parkFee(Backend b, Req r) throws Exception {
        JsonObject u = r.user();
        r.takeSaveToken();
        String plate = r.get("car_number", "").trim().toUpperCase(Locale.ROOT);
        JsonObject car = null;
        for (JsonElement e : b.list("parking")) {
            JsonObject p = e.getAsJsonObject();
            String n = s(p, "car_number").toUpperCase(Locale.ROOT);
            if (s(p, "status").equals("在场") && !plate.isEmpty() && n.equals(plate)) {
                car = p;
            }
        }
        if (car == null) {
            return Backend.fail("未找到该车辆的在场记录");
        }
        JsonObject rule = b.find("park_rules", "community_id", s(car, "community_id"));
        long minutes = (System.currentTimeMillis() - parse(s(car, "in_time"))) / 60000L;
        double price = Double.parseDouble(s(rule, "price_per_hour"));
        double dayMax = Double.parseDouble(s(rule, "max_per_day"));
        double fee = 0;
        if (minutes > rule.get("free_minutes").getAsLong()) {
            long rest = minutes % 1440;
            fee = minutes / 1440 * dayMax + Math.min(Math.ceil(rest / 60.0) * price, dayMax);
        }
        String amount = String.format(Locale.ROOT, "%.2f", fee);
        String id = b.nextId("park_payments", "pay_id");
        String payNo = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
        File img = new File(b.dir, "parkpay_" + id + ".png");
        Files.write(img.toPath(), OrdersQr.png(b.base() + "/pay?pay_no=" + payNo + "&total_cost=" + amount));
        JsonObject pay = new JsonObject();
        pay.addProperty("pay_id", id);
        pay.addProperty("pay_no", payNo);
        pay.addProperty("park_id", s(car, "park_id"));
        pay.addProperty("car_number", s(car, "car_number"));
        pay.addProperty("park_fee", amount);
        pay.addProperty("qrcode", b.keep(img));
        pay.addProperty("user_id", s(u, "user_id"));
        pay.addProperty("post_time", Backend.now());
        pay.addProperty("status", "待支付");
        b.list("park_payments").add(pay);
        return Backend.ok(pick(pay, "park_fee", "qrcode"));
    }

    static long parse(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    // ---- complaints and consultations

    static final String[] FEEDBACK_KEYS = {"feedback_id", "content", "contact", "post_time", "is_reply", "reply_content",
            "reply_time", "user_info", "images_json", "reply_images"};

    static JsonElement feedbackList(Backend b, Req r) {
        r.user();
        String reply = r.get("is_reply", "A");
        String type = r.get("feed_type", "");
        JsonArray rows = new JsonArray();
        for (JsonObject f : newest(b, "feedbacks", "community_id", r.get("community_id", ""), "post_time")) {
            if ((type.isEmpty() || type.equals(s(f, "feed_type"))) && (reply.equals("A") || reply.equals(s(f, "is_reply")))) {
                rows.add(pick(f, FEEDBACK_KEYS));
            }
        }
        JsonObject o = new JsonObject();
        o.add("feedback_list", Backend.page(rows, r));
        return Backend.ok(o);
    }

    static JsonElement feedbackInfo(Backend b, Req r) {
        r.user();
        JsonObject f = b.find("feedbacks", "feedback_id", r.get("feedback_id", ""));
        if (f == null) {
            return Backend.fail("该反馈不存在");
        }
        JsonObject o = new JsonObject();
        o.add("feedback_list", pick(f, FEEDBACK_KEYS));
        return Backend.ok(o);
    }

    static JsonElement replyFeedback(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject f = b.find("feedbacks", "feedback_id", r.get("feed[feedback_id]", ""));
        if (f == null) {
            return Backend.fail("该反馈不存在");
        }
        String text = r.get("feed[reply_content]", "");
        if (text.isEmpty()) {
            return Backend.fail("请输入回复信息");
        }
        JsonArray images = new JsonArray();
        for (File file : uploads(r)) {
            JsonObject img = new JsonObject();
            img.addProperty("file", r.fileUrl(file));
            images.add(img);
        }
        f.addProperty("is_reply", "Y");
        f.addProperty("reply_content", text);
        f.addProperty("reply_time", Backend.now());
        f.addProperty("reply_user_id", s(u, "user_id"));
        f.add("reply_images", images);
        return Backend.ok("回复成功");
    }

    /** Every uploaded file, whatever its field name, in field-name order. */
    static List<File> uploads(Req r) {
        List<String> names = new ArrayList<>(r.files.keySet());
        names.sort((x, y) -> x.length() != y.length() ? x.length() - y.length() : x.compareTo(y));
        List<File> out = new ArrayList<>();
        for (String n : names) {
            out.addAll(r.files(n));
        }
        return out;
    }

    // ---- notices and home

    static JsonElement notices(Backend b, Req r) throws IOException {
        r.user();
        JsonArray rows = new JsonArray();
        for (JsonObject n : newest(b, "notices", "community_id", r.get("community_id", ""), "post_time")) {
            JsonObject o = pick(n, "msg_id", "msg_name", "msg_content", "post_time", "hits");
            o.addProperty("h5_url", page(b, "notice_" + s(n, "msg_id") + ".html", s(n, "msg_name"), s(n, "msg_content")));
            rows.add(o);
        }
        return Backend.ok(Backend.page(rows, r));
    }

    static JsonElement home(Backend b, Req r) throws IOException {
        r.user();
        String community = r.get("community_id", "");
        int repairs = 0;
        for (JsonElement e : b.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "community_id").equals(community) && s(o, "repair_status").equals("未处理")) {
                repairs++;
            }
        }
        int complaints = 0;
        int consults = 0;
        for (JsonObject f : where(b, "feedbacks", "community_id", community)) {
            if (s(f, "is_reply").equals("N")) {
                if (s(f, "feed_type").equals("5")) {
                    complaints++;
                } else if (s(f, "feed_type").equals("6")) {
                    consults++;
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("repair_nums", repairs);
        counts.addProperty("complaint_nums", complaints);
        counts.addProperty("feedback_nums", consults);
        List<JsonObject> ns = newest(b, "notices", "community_id", community, "post_time");
        JsonObject notice = new JsonObject();
        notice.addProperty("msg_name", ns.isEmpty() ? "" : s(ns.get(0), "msg_name"));
        JsonArray ads = new JsonArray();
        for (JsonObject a : where(b, "banners", "community_id", community)) {
            JsonObject o = pick(a, "img_url", "ad_name", "open_type");
            o.addProperty("ad_url", s(a, "ad_content").isEmpty() ? ""
                    : page(b, "ad_" + s(a, "ad_id") + ".html", s(a, "ad_name"), s(a, "ad_content")));
            ads.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("repari_data", counts);
        data.add("notice", notice);
        data.add("ad_list", ads);
        return Backend.ok(data);
    }

    // ---- owners by building, manager services

    static JsonElement residents(Backend b, Req r) {
        r.user();
        JsonObject c = b.find("communities", "community_id", r.get("community_id", ""));
        if (c == null) {
            return Backend.fail("小区不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement be : c.getAsJsonArray("buildings")) {
            JsonObject bu = be.getAsJsonObject();
            JsonArray units = new JsonArray();
            for (JsonElement ue : bu.getAsJsonArray("units")) {
                JsonObject un = ue.getAsJsonObject();
                JsonArray rooms = new JsonArray();
                for (JsonElement re : un.getAsJsonArray("rooms")) {
                    JsonObject rm = re.getAsJsonObject();
                    JsonArray people = new JsonArray();
                    for (JsonObject p : where(b, "residents", "room_id", s(rm, "room_id"))) {
                        people.add(pick(p, "true_name", "nick_name", "chat_account", "avatar", "sex"));
                    }
                    JsonObject ro = new JsonObject();
                    ro.addProperty("room_id", rm.get("room_id").getAsLong());
                    ro.addProperty("room_number", s(rm, "room_number"));
                    ro.add("user_list", people);
                    rooms.add(ro);
                }
                JsonObject uo = pick(un, "unit_id", "unit_name");
                uo.add("room_list", rooms);
                units.add(uo);
            }
            JsonObject bo = new JsonObject();
            bo.addProperty("building_no", s(bu, "building_no"));
            bo.add("unit", units);
            out.add(bo);
        }
        return Backend.ok(out);
    }

    static JsonElement serviceOrders(Backend b, Req r) {
        r.user();
        String type = r.get("service_type", "");
        JsonArray rows = new JsonArray();
        for (JsonObject o : newest(b, "service_orders", "community_id", r.get("community_id", ""), "order_times")) {
            if (type.isEmpty() || type.equals(s(o, "type"))) {
                rows.add(pick(o, "order_times", "service_type", "service_id", "status"));
            }
        }
        return Backend.ok(Backend.page(rows, r));
    }

    static JsonElement expressOrders(Backend b, Req r) {
        r.user();
        JsonArray rows = new JsonArray();
        for (JsonObject o : newest(b, "express_orders", "community_id", r.get("community_id", ""), "ordered_time")) {
            rows.add(pick(o, "ordered_time", "express_type", "express_fee", "status"));
        }
        return Backend.ok(Backend.page(rows, r));
    }
}
