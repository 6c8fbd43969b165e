// Backend area Orders: repair reporting, order lists and actions, the live order feed, fee standards, the worker's position and day totals.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class OrdersApi {
    static final List<String> CLOSED = Arrays.asList("已处理", "已完成", "已评价", "已无效", "已取消");

    static void register(Backend b) {
        placeholders(b);
        b.on("repair/do_repair", r -> doRepair(b, r));
        b.on("repair/man_location", r -> location(b, r));
        b.on("repair/repair_sort", r -> sorts(b, r));
        b.on("repair/QRC_location", r -> qrcLocation(b, r));
        b.on("repair/repair_who", r -> workers(b, r));
        b.on("repair/repair_work_detail", r -> {
            r.user();
            return Backend.ok(detail(b, order(b, r.get("repair_id"))));
        });
        b.on("repair/grab", r -> grab(b, r));
        b.on("repair/confirm_grab", r -> confirmGrab(b, r));
        b.on("repair/receive", r -> receive(b, r));
        b.on("repair/accept", r -> accept(b, r));
        b.on("repair/edit_invalid", r -> invalid(b, r));
        b.on("repair/edit_finished", r -> finished(b, r));
        b.on("repair/repair_qrc", r -> payQr(b, r));
        b.on("upload/autograph", r -> autograph(b, r));
        b.on("repair/get_news_order2", r -> news(b, r));
        b.on("repair/repair_work_list", r -> workList(b, r));
        b.on("user/refresh_position", r -> position(b, r));
        b.on("repair/charge_standard", r -> chargeStandard(b, r));
    }

    /** Seeded voice and video URLs under /files/ point at files that must exist. */
    static void placeholders(Backend b) {
        String files = b.base() + "/files/";
        for (JsonElement e : b.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            List<String> urls = new ArrayList<>();
            for (JsonElement v : arr(o, "voices")) {
                urls.add(s(v.getAsJsonObject(), "voice"));
            }
            for (JsonElement v : arr(o, "videos")) {
                urls.add(s(v.getAsJsonObject(), "video"));
            }
            for (String url : urls) {
                if (!url.startsWith(files)) {
                    continue;
                }
                File f = new File(b.dir, url.substring(files.length()));
                if (!f.exists()) {
                    // A seeded voice or video URL under /files/ whose file is missing gets filler
                    // content instead of a real recording. A .wav URL gets silentWav(), which is
                    // one second of silence: a 44-byte header plus 8000 mono 16-bit samples at 8
                    // kHz, so 16000 zero bytes. Any other URL gets the text "placeholder <name>".
                    write(f, url.endsWith(".wav") ? silentWav() : ("placeholder " + f.getName()).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    static byte[] silentWav() {
        int rate = 8000;
        int data = rate * 2;
        ByteBuffer w = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        w.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        w.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return w.array();
    }

    static void write(File f, byte[] data) {
        try {
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- small helpers

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String money(String v) {
        try {
            return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    static JsonObject order(Backend b, String id) {
        JsonObject o = b.find("orders", "repair_id", id == null ? "" : id);
        if (o == null) {
            throw new Backend.Stop(0, "工单不存在");
        }
        return o;
    }

    static void open(JsonObject o) {
        if (CLOSED.contains(s(o, "repair_status"))) {
            throw new Backend.Stop(0, "该工单已" + s(o, "repair_status").substring(1) + "，无法操作");
        }
    }

    static JsonObject community(Backend b, String id) {
        return b.find("communities", "community_id", id);
    }

    /** {community, building, unit, room} of a room id, or null. */
    static JsonObject[] room(Backend b, String roomId) {
        for (JsonElement c : b.list("communities")) {
            for (JsonElement bd : arr(c.getAsJsonObject(), "buildings")) {
                for (JsonElement u : arr(bd.getAsJsonObject(), "units")) {
                    for (JsonElement rm : arr(u.getAsJsonObject(), "rooms")) {
                        if (s(rm.getAsJsonObject(), "room_id").equals(roomId)) {
                            return new JsonObject[]{c.getAsJsonObject(), bd.getAsJsonObject(), u.getAsJsonObject(), rm.getAsJsonObject()};
                        }
                    }
                }
            }
        }
        return null;
    }

    static String unitNumber(JsonObject unit) {
        return s(unit, "unit_name").replaceAll("单元$", "");
    }

    static String address(Backend b, JsonObject o) {
        String a = roomAddress(b, s(o, "room_id"));
        return a.isEmpty() ? s(o, "position") : a;
    }

    static String roomAddress(Backend b, String roomId) {
        JsonObject[] rm = room(b, roomId);
        return rm == null ? "" : s(rm[1], "building_no") + unitNumber(rm[2]) + "单元" + s(rm[3], "room_number");
    }

    static String typeName(Backend b, JsonObject o) {
        return s(b.find("repair_sorts", "reptype_id", s(o, "sort_class")), "reptype_name");
    }

    static String parentClassName(Backend b, JsonObject o) {
        switch (s(o, "parent_class")) {
            case "1":
                return "户内报修";
            case "2":
                return "公共报修";
            default:
                return typeName(b, o);
        }
    }

    static JsonObject user(Backend b, String id) {
        return id.isEmpty() ? null : b.find("users", "user_id", id);
    }

    /** URL of the order's QR image (qr_type R, qr_code = repair_id), written on first use. */
    static String qrImage(Backend b, JsonObject o) {
        String name = "order_qr_" + s(o, "repair_id") + ".png";
        File f = new File(b.dir, name);
        if (!f.exists()) {
            try {
                write(f, OrdersQr.png(b.base() + "/qr?qr_type=R&qr_code=" + s(o, "repair_id")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return b.base() + "/files/" + name;
    }

    // ---- the order as the callers read it

    /** The order detail, as repair_work_detail answers it (service/auto_qrc's R branch answers the same). */
    public static JsonObject detail(Backend b, JsonObject o) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"repair_id", "repair_no", "community_id", "room_id", "name", "contact", "is_op", "position",
                "sort_class", "repair_time", "serving_time", "description", "repair_status", "is_paid", "pay_type", "paid_fee",
                "paid_time", "cancel_reason", "post_time", "allot_type", "remarks"}) {
            d.addProperty(k, s(o, k));
        }
        d.addProperty("parent_class", parentClassName(b, o));
        d.addProperty("repair_qrcode", qrImage(b, o));

        JsonObject c = community(b, s(o, "community_id"));
        JsonObject p = b.find("properties", "property_id", s(c, "property_id"));
        JsonObject[] rm = room(b, s(o, "room_id"));
        JsonObject room = new JsonObject();
        room.addProperty("community_id", s(o, "community_id"));
        room.addProperty("community_name", s(c, "community_name"));
        room.addProperty("room_address", address(b, o));
        room.addProperty("owner_name", rm == null ? "" : s(rm[3], "owner_name"));
        room.addProperty("building_area", rm == null ? "" : s(rm[3], "building_area"));
        room.addProperty("property_id", s(c, "property_id"));
        room.addProperty("property_full_name", s(c, "property_full_name"));
        room.addProperty("property_telephone", p != null && p.has("property_telephone") ? s(p, "property_telephone")
                : s(b.state().getAsJsonObject("app"), "kefu_tel"));
        d.add("room_info", room);

        JsonObject reporter = o.has("reporter") ? o.getAsJsonObject("reporter") : new JsonObject();
        JsonObject ui = new JsonObject();
        for (String k : new String[]{"true_name", "nick_name", "avatar", "mobile_phone"}) {
            ui.addProperty(k, s(reporter, k));
        }
        d.add("user_info", ui);

        JsonObject master = user(b, s(o, "repair_master_id"));
        JsonObject rep = new JsonObject();
        rep.addProperty("repair_master_name", s(master, "ture_name"));
        rep.addProperty("repair_master_phone", s(master, "mobile_phone"));
        for (String k : new String[]{"work_remarks", "come_in_time", "come_out_time", "finished_time", "autograph"}) {
            rep.addProperty(k, s(o, k));
        }
        for (String k : new String[]{"service_charge", "material_fee", "owner_cost", "online_pay_cost"}) {
            rep.addProperty(k, o.has(k) ? s(o, k) : "0.00");
        }
        rep.addProperty("post_time", o.has("assign_time") ? s(o, "assign_time") : s(o, "post_time"));
        d.add("repaird", rep);

        JsonObject ivv = new JsonObject();
        JsonArray images = new JsonArray();
        for (JsonElement e : arr(o, "images")) {
            JsonObject i = new JsonObject();
            i.addProperty("images", e.getAsString());
            images.add(i);
        }
        ivv.add("images", images);
        ivv.add("voice", arr(o, "voices").deepCopy());
        ivv.add("video", arr(o, "videos").deepCopy());
        d.add("ivv_json", ivv);
        d.add("acceptance", arr(o, "acceptances").deepCopy());
        return d;
    }

    // ---- reporting

    static JsonElement doRepair(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        String cid = r.get("repair[community_id]", "");
        JsonObject c = community(b, cid);
        if (c == null) {
            return Backend.fail("请选择小区");
        }
        String roomId = r.get("repair[room_id]", "");
        String parent = r.get("repair[parent_class]", "");
        JsonObject o = new JsonObject();
        String id = b.nextId("orders", "repair_id");
        o.addProperty("repair_id", id);
        o.addProperty("repair_no", "R" + Backend.now().substring(0, 10).replace("-", "") + String.format("%04d", Integer.parseInt(id)));
        o.addProperty("community_id", cid);
        o.addProperty("property_id", s(c, "property_id"));
        o.addProperty("room_id", room(b, roomId) == null ? "0" : roomId);
        o.addProperty("fac_id", r.get("repair[fac_id]", "0"));
        o.addProperty("repair_status", "未处理");
        o.addProperty("allot_type", "RND");
        o.addProperty("repair_master_id", "");
        o.addProperty("post_time", Backend.now());
        o.addProperty("is_self", r.get("repair[is_self]", "N"));
        o.addProperty("is_help", r.get("repair[is_help]", "N"));
        o.addProperty("parent_class", parent);
        o.addProperty("is_op", "2".equals(parent) ? "P" : "W");
        o.addProperty("sort_class", r.get("repair[sort_class]", ""));
        o.addProperty("position", r.get("repair[position]", ""));
        o.addProperty("description", r.get("repair[description]", ""));
        o.addProperty("name", r.get("repair[name]", s(u, "nick_name")));
        o.addProperty("contact", r.get("repair[contact]", ""));
        o.addProperty("repair_time", r.get("repair[repair_time]", "尽快"));
        o.addProperty("serving_time", r.get("repair[serving_time]", ""));
        o.addProperty("remarks", "");
        o.addProperty("is_paid", "N");
        JsonObject reporter = new JsonObject();
        reporter.addProperty("true_name", s(u, "ture_name"));
        reporter.addProperty("nick_name", s(u, "nick_name"));
        reporter.addProperty("avatar", s(u, "avatar"));
        reporter.addProperty("mobile_phone", s(u, "mobile_phone"));
        o.add("reporter", reporter);

        JsonArray images = new JsonArray();
        JsonArray voices = new JsonArray();
        JsonArray videos = new JsonArray();
        List<String> thumbs = new ArrayList<>();
        List<String> names = new ArrayList<>(r.files.keySet());
        Collections.sort(names);
        for (String name : names) {
            for (File f : r.files(name)) {
                String url = r.fileUrl(f);
                switch (kind(name, f.getName())) {
                    case "voice":
                        JsonObject v = new JsonObject();
                        v.addProperty("voice", url);
                        v.addProperty("voice_time", r.get("voice_time[" + voices.size() + "]", r.get("voice_time", "0")));
                        voices.add(v);
                        break;
                    case "video":
                        JsonObject vd = new JsonObject();
                        vd.addProperty("video", url);
                        vd.addProperty("video_img", "");
                        videos.add(vd);
                        break;
                    case "thumb":
                        thumbs.add(url);
                        break;
                    default:
                        images.add(url);
                }
            }
        }
        for (int i = 0; i < videos.size() && i < thumbs.size(); i++) {
            videos.get(i).getAsJsonObject().addProperty("video_img", thumbs.get(i));
        }
        o.add("images", images);
        o.add("voices", voices);
        o.add("videos", videos);
        o.add("acceptances", new JsonArray());
        b.list("orders").add(o);
        return Backend.ok("报修成功");
    }

    /** Which of the report's files a multipart part is: by its field name, else by its extension. */
    static String kind(String field, String file) {
        String n = field.toLowerCase();
        String ext = file.toLowerCase().replaceAll("^.*\\.", "");
        if (n.contains("voice") || n.contains("audio")) {
            return "voice";
        }
        if (n.contains("thumb") || n.contains("video_im") || (n.contains("video") && n.contains("pic"))) {
            return "thumb";
        }
        if (n.contains("video")) {
            return "video";
        }
        if (n.contains("image") || n.contains("img")) {
            return "image";
        }
        if (Arrays.asList("mp3", "amr", "aac", "m4a", "wav", "3gpp").contains(ext)) {
            return "voice";
        }
        if (Arrays.asList("mp4", "3gp", "mov", "avi").contains(ext)) {
            return "video";
        }
        return "image";
    }

    static JsonElement location(Backend b, Req r) {
        r.user();
        JsonObject c = community(b, r.get("community_id", ""));
        if (c == null) {
            return Backend.fail("请先选择小区");
        }
        String building = r.get("bulding_id", "");
        String unit = r.get("unit_number", "");
        JsonArray out = new JsonArray();
        for (JsonElement be : arr(c, "buildings")) {
            JsonObject bd = be.getAsJsonObject();
            if (building.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("building_id", s(bd, "building_id"));
                o.addProperty("building_no", s(bd, "building_no"));
                out.add(o);
                continue;
            }
            if (!s(bd, "building_id").equals(building)) {
                continue;
            }
            for (JsonElement ue : arr(bd, "units")) {
                JsonObject un = ue.getAsJsonObject();
                if (unit.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("unit_number", unitNumber(un));
                    out.add(o);
                } else if (unitNumber(un).equals(unit) || s(un, "unit_name").equals(unit)) {
                    for (JsonElement re : arr(un, "rooms")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("room_id", s(re.getAsJsonObject(), "room_id"));
                        o.addProperty("room_number", s(re.getAsJsonObject(), "room_number"));
                        out.add(o);
                    }
                }
            }
        }
        if (out.size() == 0) {
            return Backend.fail(building.isEmpty() ? "该小区暂无楼栋" : unit.isEmpty() ? "该楼栋暂无单元" : "该单元暂无房间");
        }
        return Backend.ok(out);
    }

    static JsonElement sorts(Backend b, Req r) {
        r.user();
        String cid = r.get("community_id", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("repair_sorts")) {
            JsonObject t = e.getAsJsonObject();
            if (!"0".equals(s(t, "parent_id")) || !forCommunity(t, cid)) {
                continue;
            }
            JsonObject g = sortItem(t);
            JsonArray next = new JsonArray();
            for (JsonElement ce : b.list("repair_sorts")) {
                if (s(ce.getAsJsonObject(), "parent_id").equals(s(t, "reptype_id"))) {
                    next.add(sortItem(ce.getAsJsonObject()));
                }
            }
            g.add("next", next);
            out.add(g);
        }
        return Backend.ok(out);
    }

    static boolean forCommunity(JsonObject t, String cid) {
        return s(t, "community_id").isEmpty() || cid.isEmpty() || s(t, "community_id").equals(cid);
    }

    static JsonObject sortItem(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("parent_id", s(t, "parent_id"));
        o.addProperty("reptype_id", s(t, "reptype_id"));
        o.addProperty("reptype_name", s(t, "reptype_name"));
        return o;
    }

    static JsonElement qrcLocation(Backend b, Req r) {
        r.user();
        String code = r.get("location_no", "");
        for (JsonElement e : b.list("repair_locations")) {
            JsonObject l = e.getAsJsonObject();
            String no = s(l, "location_no");
            if (!code.isEmpty() && (code.equals(no) || code.endsWith("=" + no))) {
                JsonObject o = new JsonObject();
                o.addProperty("fac_id", s(l, "fac_id"));
                o.addProperty("community_id", s(l, "community_id"));
                o.addProperty("property_id", s(community(b, s(l, "community_id")), "property_id"));
                o.addProperty("fac_location", s(l, "fac_location"));
                return Backend.ok(o);
            }
        }
        return Backend.fail("未找到该二维码对应的位置");
    }

    static JsonElement workers(Backend b, Req r) {
        r.user();
        String cid = r.get("community_id", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("users")) {
            JsonObject u = e.getAsJsonObject();
            boolean member = false;
            for (JsonElement id : arr(u, "community_ids")) {
                member |= id.getAsString().equals(cid);
            }
            if (member && "normal".equals(s(u, "role"))) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", s(u, "user_id"));
                o.addProperty("ture_name", s(u, "ture_name"));
                out.add(o);
            }
        }
        return Backend.ok(out);
    }

    // ---- actions

    static JsonElement grab(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject o = order(b, r.get("repair_id"));
        if (!"未处理".equals(s(o, "repair_status")) || !s(o, "repair_master_id").isEmpty()) {
            return Backend.fail("手慢了，该工单已被抢走");
        }
        o.addProperty("repair_master_id", s(u, "user_id"));
        o.addProperty("repair_status", "待处理");
        o.addProperty("assign_time", Backend.now());
        return Backend.ok("抢单成功，正在确认");
    }

    static JsonElement confirmGrab(Backend b, Req r) {
        JsonObject u = r.user();
        JsonObject o = order(b, r.get("repair_id"));
        if (!s(o, "repair_master_id").equals(s(u, "user_id"))) {
            return Backend.fail("抢单失败，工单已被他人接走");
        }
        return Backend.ok("抢单成功");
    }

    static JsonElement receive(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject o = order(b, r.get("repair_id"));
        open(o);
        String me = s(u, "user_id");
        if (!s(o, "repair_master_id").isEmpty() && !s(o, "repair_master_id").equals(me)) {
            return Backend.fail("该工单已由其他师傅处理");
        }
        if ("处理中".equals(s(o, "repair_status"))) {
            return Backend.fail("该工单已在处理中");
        }
        if (s(o, "repair_master_id").isEmpty()) {
            o.addProperty("assign_time", Backend.now());
        }
        o.addProperty("repair_master_id", me);
        o.addProperty("repair_status", "处理中");
        o.addProperty("receive_time", Backend.now());
        if (r.has("autograph")) {
            o.addProperty("receive_autograph", r.get("autograph"));
        }
        return Backend.ok("接单成功");
    }

    static JsonElement accept(Backend b, Req r) {
        r.user();
        r.takeSaveToken();
        JsonObject o = order(b, r.get("rep[repair_id]"));
        open(o);
        JsonObject worker = user(b, r.get("rep[repair_who]", ""));
        if (worker == null) {
            return Backend.fail("请选择维修师傅");
        }
        boolean transfer = !s(o, "repair_master_id").isEmpty();
        if (transfer && s(o, "repair_master_id").equals(s(worker, "user_id"))) {
            return Backend.fail("工单已在该师傅名下");
        }
        String time = r.get("rep[appointed_time]", "");
        if (!time.isEmpty() && !time.replace(" ", "").equals("尽快")) {
            o.addProperty("repair_time", "预约");
            o.addProperty("serving_time", time);
        }
        o.addProperty("repair_master_id", s(worker, "user_id"));
        o.addProperty("repair_status", "已分配");
        o.addProperty("allot_type", "ORD");
        o.addProperty("assign_time", Backend.now());
        o.addProperty("remarks", r.get("rep[remarks]", ""));
        return Backend.ok(transfer ? "转移成功" : "分派成功");
    }

    static JsonElement invalid(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject o = order(b, r.get("rep[repair_id]"));
        open(o);
        o.addProperty("repair_status", "已无效");
        o.addProperty("cancel_reason", r.get("rep[work_remarks]", ""));
        o.addProperty("invalid_by", s(u, "user_id"));
        o.addProperty("invalid_time", Backend.now());
        return Backend.ok("工单已作废");
    }

    static JsonElement finished(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject o = order(b, r.get("rep[repair_id]"));
        open(o);
        if (s(o, "repair_master_id").isEmpty()) {
            o.addProperty("repair_master_id", s(u, "user_id"));
        }
        boolean free = "Y".equals(r.get("rep[is_free]"));
        String cost = free ? "0.00" : money(r.get("rep[owner_cost]", "0"));
        o.addProperty("work_remarks", r.get("rep[work_remarks]", ""));
        o.addProperty("come_in_time", r.get("rep[come_in_time]", ""));
        o.addProperty("come_out_time", r.get("rep[come_out_time]", ""));
        o.addProperty("service_charge", free ? "0.00" : money(r.get("rep[service_charge]", "0")));
        o.addProperty("material_fee", free ? "0.00" : money(r.get("rep[material_fee]", "0")));
        o.addProperty("owner_cost", cost);
        o.addProperty("is_free", free ? "Y" : "N");
        o.addProperty("finished_time", Backend.now());
        o.addProperty("repair_status", "已处理");
        if (r.has("rep[autograph]")) {
            o.addProperty("autograph", r.get("rep[autograph]"));
        }
        String payType = free ? "免费" : r.get("rep[paid_type]", "现金支付");
        o.addProperty("pay_type", payType);
        boolean online = "扫码支付".equals(payType);
        o.addProperty("online_pay_cost", online ? cost : "0.00");
        o.addProperty("is_paid", online ? "N" : "Y");
        o.addProperty("paid_fee", online ? "0.00" : cost);
        o.addProperty("paid_time", online ? "" : Backend.now());
        return Backend.ok("工单已完工");
    }

    static JsonElement payQr(Backend b, Req r) throws Exception {
        r.user();
        r.takeSaveToken();
        JsonObject o = order(b, r.get("rep[repair_id]"));
        open(o);
        String total = money(r.get("rep[total_cost]", "0"));
        if (new BigDecimal(total).signum() <= 0) {
            return Backend.fail("请输入费用金额");
        }
        o.addProperty("pay_total", total);
        String name = "pay_" + s(o, "repair_id") + "_" + Backend.random(6) + ".png";
        write(new File(b.dir, name), OrdersQr.png(b.base() + "/pay?repair_no=" + s(o, "repair_no") + "&total_cost=" + total));
        o.addProperty("pay_qrcode", b.base() + "/files/" + name);
        return Backend.ok(b.base() + "/files/" + name);
    }

    static JsonElement autograph(Backend b, Req r) {
        r.user();
        for (Map.Entry<String, List<File>> e : r.files.entrySet()) {
            if (!e.getValue().isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("file", r.fileUrl(e.getValue().get(0)));
                return Backend.ok(o);
            }
        }
        return Backend.fail("请上传签名图片");
    }

    // ---- lists

    /** Open items of the live feed: for a worker the community's open orders to grab and those allotted to him, for an admin the
     *  open orders to dispatch, then the unanswered complaints (C) and consultations (A), owner audits (M) and key applications (SD). */
    static JsonElement news(Backend b, Req r) {
        JsonObject u = r.user();
        String me = s(u, "user_id");
        boolean admin = "admin".equals(s(u, "role"));
        String cid = r.get("community_id", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!cid.isEmpty() && !cid.equals(s(o, "community_id")) || cid.isEmpty() && !member(u, s(o, "community_id"))) {
                continue;
            }
            String status = s(o, "repair_status");
            boolean mine = admin ? "未处理".equals(status)
                    : "未处理".equals(status) && s(o, "repair_master_id").isEmpty()
                    || "已分配".equals(status) && me.equals(s(o, "repair_master_id"));
            if (mine) {
                out.add(newsItem(b, o));
            }
        }
        if (admin) {
            for (String type : new String[]{"5", "6"}) {
                for (JsonObject f : ServiceApi.newest(b, "feedbacks", "feed_type", type, "post_time")) {
                    if ("N".equals(s(f, "is_reply")) && inFeed(u, cid, f)) {
                        JsonArray images = new JsonArray();
                        for (JsonElement i : arr(f, "images_json")) {
                            JsonObject img = new JsonObject();
                            img.addProperty("images", s(i.getAsJsonObject(), "file"));
                            images.add(img);
                        }
                        // contact holds an address or 匿名, not a phone; an anonymous item keeps its owner's name back
                        String name = "匿名".equals(s(f, "contact")) ? "匿名" : s(f.getAsJsonObject("user_info"), "true_name");
                        out.add(feedItem(b, f, s(f, "feedback_id"), "5".equals(type) ? "C" : "A", "5".equals(type) ? "投诉" : "咨询",
                                name, "", roomAddress(b, s(f, "room_id")),
                                s(f, "content"), images));
                    }
                }
            }
            for (JsonObject a : ServiceApi.newest(b, "owner_audits", "status", "W", "post_time")) {
                if (inFeed(u, cid, a)) {
                    out.add(feedItem(b, a, s(a, "audit_id"), "M", "业主认证", s(a, "true_name"), s(a, "mobile_phone"),
                            roomAddress(b, s(a, "room_id")), "", new JsonArray()));
                }
            }
            for (JsonObject k : ServiceApi.newest(b, "sdkey_applies", "status", "N", "post_time")) {
                if (inFeed(u, cid, k)) {
                    out.add(feedItem(b, k, s(k, "apkey_id"), "SD", "钥匙申请（" + s(k, "door_type") + "）", s(k, "true_name"),
                            s(k, "phone"), s(k, "room_add"), "", new JsonArray()));
                }
            }
        }
        return Backend.ok(out);
    }

    static boolean inFeed(JsonObject u, String cid, JsonObject o) {
        return cid.isEmpty() ? member(u, s(o, "community_id")) : cid.equals(s(o, "community_id"));
    }

    /** A live feed item that is not a repair: the admin opens its own screen with value. */
    static JsonObject feedItem(Backend b, JsonObject o, String value, String voiceType, String typeName, String name, String tel,
                               String add, String content, JsonArray images) {
        JsonObject n = new JsonObject();
        n.addProperty("value", value);
        n.addProperty("voice_type", voiceType);
        n.addProperty("allot_type", "");
        n.addProperty("tel", tel);
        n.addProperty("type_name", typeName);
        n.addProperty("add", add);
        n.addProperty("name", name);
        n.addProperty("time", s(o, "post_time"));
        n.addProperty("remarks", "");
        n.addProperty("voice_txt", s(community(b, s(o, "community_id")), "community_name") + "小区，您有一条" + typeName + "需要处理，"
                + "申请人，" + name + "，地址，" + add + (content.isEmpty() ? "" : "，内容，" + content));
        JsonObject ivv = new JsonObject();
        ivv.add("images", images);
        ivv.add("video", new JsonArray());
        ivv.add("voice", new JsonArray());
        n.add("ivv_json", ivv);
        return n;
    }

    static boolean member(JsonObject u, String cid) {
        for (JsonElement id : arr(u, "community_ids")) {
            if (id.getAsString().equals(cid)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject newsItem(Backend b, JsonObject o) {
        JsonObject d = detail(b, o);
        JsonObject room = d.getAsJsonObject("room_info");
        String time = "预约".equals(s(o, "repair_time")) && !s(o, "serving_time").isEmpty() ? s(o, "serving_time") : "尽快";
        String tel = s(o, "contact").isEmpty() ? s(d.getAsJsonObject("user_info"), "mobile_phone") : s(o, "contact");
        String add = s(room, "room_address");
        JsonObject n = new JsonObject();
        n.addProperty("value", s(o, "repair_id"));
        n.addProperty("voice_type", "R");
        n.addProperty("allot_type", s(o, "allot_type"));
        n.addProperty("tel", tel);
        n.addProperty("type_name", typeName(b, o));
        n.addProperty("add", add);
        n.addProperty("name", s(o, "name"));
        n.addProperty("time", time);
        n.addProperty("remarks", s(o, "remarks"));
        String text = s(room, "community_name") + "小区，您有一条" + d.get("parent_class").getAsString() + "工单需要处理，地址，" + add
                + ("P".equals(s(o, "is_op")) ? "，公共区域报事" : "，报修人，" + s(o, "name") + "，电话，" + tel)
                + "，预约时间，" + time + "，工单内容，" + s(o, "description")
                + (s(o, "remarks").isEmpty() ? "" : "，备注，" + s(o, "remarks"));
        n.addProperty("voice_txt", text);
        n.add("ivv_json", d.get("ivv_json"));
        return n;
    }

    static List<String> tab(String title) {
        switch (title) {
            case "待处理":
                return Arrays.asList("待处理", "已分配");
            case "已完成":
                return Arrays.asList("已完成", "已评价", "已无效", "已取消");
            default:
                return Collections.singletonList(title);
        }
    }

    /** One tab of orders: the community's for an admin (and for everyone on 未处理), the caller's own otherwise; newest first. */
    static JsonElement workList(Backend b, Req r) {
        JsonObject u = r.user();
        String me = s(u, "user_id");
        boolean admin = "admin".equals(s(u, "role"));
        String cid = r.get("repair[community_id]", "");
        String title = r.get("repair[repair_status]", "未处理");
        List<String> statuses = tab(title);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!cid.isEmpty() && !cid.equals(s(o, "community_id")) || !statuses.contains(s(o, "repair_status"))) {
                continue;
            }
            if (admin || "未处理".equals(title) || me.equals(s(o, "repair_master_id"))) {
                rows.add(o);
            }
        }
        rows.sort((x, y) -> {
            int t = s(y, "post_time").compareTo(s(x, "post_time"));
            return t != 0 ? t : Long.compare(Long.parseLong(s(y, "repair_id")), Long.parseLong(s(x, "repair_id")));
        });
        // the 已处理 tab reads its latest acceptance as one object, 已完成 reads the list (its reply shows on WorkInformation3)
        boolean closedTab = "已处理".equals(title);
        JsonArray all = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject d = detail(b, o);
            JsonArray acc = d.getAsJsonArray("acceptance");
            if (closedTab && acc.size() > 0) {
                d.add("acceptance", acc.get(acc.size() - 1));
            }
            all.add(d);
        }
        JsonArray page = Backend.page(all, r);
        if (page.size() == 0) {
            return Backend.fail("暂无工单");
        }
        return Backend.ok(page);
    }

    /** Stores the caller's position; answers the orders he finished today and their owner cost. */
    static JsonElement position(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        String me = s(u, "user_id");
        JsonObject p = b.find("positions", "user_id", me);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("user_id", me);
            b.list("positions").add(p);
        }
        p.addProperty("lat", r.get("subd[lat]", ""));
        p.addProperty("lng", r.get("subd[lng]", ""));
        p.addProperty("time", Backend.now());
        String today = Backend.now().substring(0, 10);
        int nums = 0;
        BigDecimal cost = BigDecimal.ZERO;
        for (JsonElement e : b.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (me.equals(s(o, "repair_master_id")) && s(o, "finished_time").startsWith(today)) {
                nums++;
                cost = cost.add(new BigDecimal(money(s(o, "owner_cost"))));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_nums", String.valueOf(nums));
        out.addProperty("total_cost", cost.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return Backend.ok(out);
    }

    static JsonElement chargeStandard(Backend b, Req r) {
        r.user();
        String cid = r.get("community_id", "");
        JsonArray all = new JsonArray();
        for (JsonElement e : b.list("charge_standards")) {
            JsonObject c = e.getAsJsonObject();
            if (forCommunity(c, cid)) {
                JsonObject o = new JsonObject();
                o.addProperty("sort_name", s(c, "sort_name"));
                o.addProperty("labor_price", s(c, "labor_price"));
                all.add(o);
            }
        }
        return Backend.ok(Backend.page(all, r));
    }
}
