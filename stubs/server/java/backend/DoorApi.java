// Backend area Door: door keys and key applications, open records, NFC cards and door devices.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class DoorApi {
    static final String FOREVER = "9999999999";

    static void register(Backend b) {
        b.on("sde/get_my_sdkeys", r -> myKeys(b, r));
        b.on("sde/open_log_submit", r -> openLog(b, r));
        b.on("sde/open_log_list", r -> openLogList(b, r));
        b.on("sde/sdkey_submit", r -> apply(b, r));
        b.on("sde/my_apply_list", r -> myApplies(b, r));
        b.on("sde/apply_list", r -> applyList(b, r));
        b.on("sde/apply_key_info", r -> applyInfo(b, r));
        b.on("sde/allot_key", r -> allot(b, r));
        b.on("sde/mk_nfc", r -> makeCard(b, r));
        b.on("sde/get_sdkey_apply_list", r -> cardList(b, r));
        b.on("sde/sde_list", r -> devices(b, r, ""));
        b.on("sde/ssearch", r -> devices(b, r, r.get("key_word", "").trim()));
        b.on("sde/admin_net_open_door", r -> netCommand(b, r, true));
        b.on("sde/admin_net_reboot", r -> netCommand(b, r, false));
        DoorScan.register(b);
        DoorLamp.register(b);
    }

    // ---- helpers

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** The door methods send their one-time token as subd[save_token]. */
    static void take(Req r) {
        r.b.takeSaveToken(r.get("subd[save_token]"));
    }

    static boolean inCommunity(JsonObject o, String cid) {
        return cid.isEmpty() || cid.equals(s(o, "community_id"));
    }

    /** The matching records of a collection by numeric id, or newest first (post_time, then id) when desc. */
    static List<JsonObject> select(Backend b, String collection, String idKey, boolean desc, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list(collection)) {
            if (p.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((x, y) -> Long.compare(Long.parseLong(s(x, idKey)), Long.parseLong(s(y, idKey))));
        if (desc) {
            Collections.reverse(out);
            out.sort((x, y) -> s(y, "post_time").compareTo(s(x, "post_time")));
        }
        return out;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, s(from, k));
        }
        return o;
    }

    static String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("0123456789ABCDEF".charAt(Backend.RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    static JsonObject door(Backend b, String doorId) {
        return b.find("sde_devices", "door_eq_id", doorId);
    }

    static String roomAddress(JsonObject[] rm) {
        return s(rm[1], "building_no") + OrdersApi.unitNumber(rm[2]) + "单元" + s(rm[3], "room_number");
    }

    static String buildingNo(Backend b, String cid, String buildingId) {
        for (JsonElement e : OrdersApi.arr(OrdersApi.community(b, cid), "buildings")) {
            if (s(e.getAsJsonObject(), "building_id").equals(buildingId)) {
                return s(e.getAsJsonObject(), "building_no");
            }
        }
        return "";
    }

    /** The community's doors a key or card of this kind opens: 万能 all, 公共门 the public ones, 单元门 the unit's, 全部 both. */
    static List<JsonObject> doorsFor(Backend b, String cid, String kind, String building, String unit, boolean nfcOnly) {
        return select(b, "sde_devices", "door_eq_id", false, d -> {
            if (!cid.equals(s(d, "community_id")) || nfcOnly && !"Y".equals(s(d, "is_NFC"))) {
                return false;
            }
            boolean pub = "公共门".equals(s(d, "door_type"));
            boolean mine = !pub && !building.isEmpty() && building.equals(s(d, "building_id")) && unit.equals(s(d, "unit_number"));
            switch (kind) {
                case "万能":
                    return true;
                case "公共门":
                    return pub;
                case "单元门":
                    return mine;
                default:
                    return pub || mine;
            }
        });
    }

    // ---- keys

    /** A key as get_my_sdkeys, the SD scan and the key list read it. */
    static JsonObject keyRow(JsonObject key, JsonObject d) {
        JsonObject o = copy(d, "door_eq_id", "door_eq_name", "device_sncode", "deviceId", "is_WIFI", "is_Bluetooth",
                "is_QRC", "is_NFC", "door_type", "is_oneline", "bluetooth_mac");
        o.addProperty("key_id", s(key, "key_id"));
        o.addProperty("sdkKey", s(key, "sdkKey"));
        o.addProperty("sdkKey_time", s(key, "sdkKey_time"));
        o.addProperty("last_open_time", s(key, "last_open_time"));
        o.addProperty("is_used", s(key, "last_open_time").isEmpty() ? "N" : "Y");
        return o;
    }

    static JsonObject keyOf(Backend b, String userId, String doorId) {
        for (JsonElement e : b.list("sdkeys")) {
            JsonObject k = e.getAsJsonObject();
            if (userId.equals(s(k, "user_id")) && doorId.equals(s(k, "door_eq_id"))) {
                return k;
            }
        }
        return null;
    }

    static JsonElement myKeys(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        String cid = r.get("community_id", "");
        List<JsonObject> keys = select(b, "sdkeys", "key_id", false,
                k -> me.equals(s(k, "user_id")) && inCommunity(k, cid) && door(b, s(k, "door_eq_id")) != null);
        JsonArray rows = new JsonArray();
        boolean qr = false;
        for (JsonObject k : keys) {
            JsonObject d = door(b, s(k, "door_eq_id"));
            rows.add(keyRow(k, d));
            qr |= "Y".equals(s(d, "is_QRC"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("owner_qrc", qr ? "SDQR:" + cid + ":" + me + ":" + System.currentTimeMillis() / 1000 : "");
        out.add("key_list", Backend.page(rows, r));
        return Backend.ok(out);
    }

    // ---- open records

    static JsonObject log(Backend b, JsonObject u, JsonObject d, String keyId, String ok, String openType, String linkType) {
        JsonObject l = new JsonObject();
        l.addProperty("log_id", b.nextId("open_logs", "log_id"));
        l.addProperty("user_id", s(u, "user_id"));
        l.addProperty("community_id", s(d, "community_id"));
        l.addProperty("key_id", keyId);
        l.addProperty("door_eq_id", s(d, "door_eq_id"));
        l.addProperty("door_eq_name", s(d, "door_eq_name"));
        l.addProperty("is_success", ok);
        l.addProperty("open_type", openType);
        l.addProperty("link_type", linkType);
        l.addProperty("post_time", Backend.now());
        b.list("open_logs").add(l);
        if ("Y".equals(ok)) {
            d.addProperty("last_open_time", s(l, "post_time"));
        }
        return l;
    }

    static JsonElement openLog(Backend b, Req r) {
        JsonObject u = r.user();
        take(r);
        JsonObject key = b.find("sdkeys", "key_id", r.get("subd[key_id]", ""));
        JsonObject d = door(b, r.get("subd[door_eq_id]", key == null ? "" : s(key, "door_eq_id")));
        if (d == null) {
            return Backend.fail("门禁设备不存在");
        }
        String ok = "Y".equals(r.get("subd[is_success]")) ? "Y" : "N";
        JsonObject l = log(b, u, d, key == null ? "" : s(key, "key_id"), ok, r.get("subd[open_type]", "SHAKE"), r.get("subd[link_type]", "BlUETOOTH"));
        if ("Y".equals(ok) && key != null && s(u, "user_id").equals(s(key, "user_id"))) {
            key.addProperty("last_open_time", s(l, "post_time"));
        }
        return Backend.ok("开门记录已提交");
    }

    static JsonElement openLogList(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        String cid = r.get("community_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : select(b, "open_logs", "log_id", true, l -> me.equals(s(l, "user_id")) && inCommunity(l, cid))) {
            rows.add(copy(l, "log_id", "key_id", "door_eq_id", "door_eq_name", "is_success", "open_type", "link_type", "post_time"));
        }
        return Backend.ok(Backend.page(array(rows), r));
    }

    // ---- key applications

    static JsonElement apply(Backend b, Req r) {
        JsonObject u = r.user();
        take(r);
        String me = s(u, "user_id");
        String type = r.get("subd[door_type]", "");
        if (!Arrays.asList("公共门", "单元门", "全部").contains(type)) {
            return Backend.fail("请选择开门类型");
        }
        String cid = r.get("subd[community_id]", "");
        if (OrdersApi.community(b, cid) == null) {
            return Backend.fail("请选择小区");
        }
        String roomId = r.get("subd[room_id]", "");
        JsonObject[] rm = OrdersApi.room(b, roomId);
        if (rm == null || !cid.equals(s(rm[0], "community_id"))) {
            return Backend.fail("请选择房号");
        }
        String name = r.get("subd[true_name]", "").trim();
        String phone = r.get("subd[phone]", "").trim();
        if (name.isEmpty() || phone.isEmpty()) {
            return Backend.fail(name.isEmpty() ? "请输入姓名" : "请输入手机号");
        }
        for (JsonElement e : b.list("sdkey_applies")) {
            JsonObject a = e.getAsJsonObject();
            if (me.equals(s(a, "member_id")) && roomId.equals(s(a, "room_id")) && "N".equals(s(a, "status"))) {
                return Backend.fail("该房间的钥匙申请正在审核中");
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("apkey_id", b.nextId("sdkey_applies", "apkey_id"));
        a.addProperty("member_id", me);
        a.addProperty("community_id", cid);
        a.addProperty("building_id", s(rm[1], "building_id"));
        a.addProperty("unit_number", OrdersApi.unitNumber(rm[2]));
        a.addProperty("room_id", roomId);
        a.addProperty("room_add", roomAddress(rm));
        a.addProperty("true_name", name);
        a.addProperty("phone", phone);
        a.addProperty("door_type", type);
        a.addProperty("status", "N");
        a.addProperty("key_type", "");
        a.addProperty("remark", "");
        a.addProperty("check_time", "");
        a.addProperty("post_time", Backend.now());
        b.list("sdkey_applies").add(a);
        return Backend.ok("申请已提交，请等待审核");
    }

    static JsonObject applyRecord(JsonObject a) {
        return copy(a, "apkey_id", "door_type", "room_add", "true_name", "phone", "post_time", "status", "remark", "check_time");
    }

    static JsonElement myApplies(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        String cid = r.get("community_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : select(b, "sdkey_applies", "apkey_id", true, a -> me.equals(s(a, "member_id")) && inCommunity(a, cid))) {
            rows.add(applyRecord(a));
        }
        return Backend.ok(Backend.page(array(rows), r));
    }

    static JsonElement applyList(Backend b, Req r) {
        r.user();
        String cid = r.get("community_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : select(b, "sdkey_applies", "apkey_id", true, a -> inCommunity(a, cid))) {
            JsonObject m = b.find("users", "user_id", s(a, "member_id"));
            JsonObject o = copy(a, "apkey_id", "status", "room_add", "true_name", "post_time");
            o.addProperty("avatar", s(m, "avatar"));
            o.addProperty("nick_name", s(m, "nick_name"));
            rows.add(o);
        }
        return Backend.ok(Backend.page(array(rows), r));
    }

    static JsonElement applyInfo(Backend b, Req r) {
        JsonObject a = b.find("sdkey_applies", "apkey_id", r.get("apkey_id", ""));
        if (a == null) {
            return Backend.fail("申请不存在");
        }
        JsonObject o = copy(a, "member_id", "true_name", "phone", "door_type", "community_id", "building_id", "unit_number", "room_id", "room_add");
        o.addProperty("community_name", s(OrdersApi.community(b, s(a, "community_id")), "community_name"));
        return Backend.ok(o);
    }

    static JsonElement allot(Backend b, Req r) {
        take(r);
        JsonObject a = b.find("sdkey_applies", "apkey_id", r.get("subd[apkey_id]", ""));
        if (a == null) {
            return Backend.fail("申请不存在");
        }
        JsonObject member = b.find("users", "user_id", r.get("subd[member_id]", s(a, "member_id")));
        if (member == null) {
            return Backend.fail("申请人不存在");
        }
        String keyType = r.get("subd[key_type]", "");
        String type = r.get("subd[door_type]", "");
        if (!"0".equals(keyType) && !"1".equals(keyType)) {
            return Backend.fail("请选择钥匙类型");
        }
        if (!Arrays.asList("公共门", "单元门", "全部").contains(type)) {
            return Backend.fail("请选择开门类型");
        }
        String cid = r.get("subd[community_id]", "");
        if (OrdersApi.community(b, cid) == null) {
            return Backend.fail("请选择小区");
        }
        JsonObject[] rm = OrdersApi.room(b, r.get("subd[room_id]", ""));
        if (rm != null && !cid.equals(s(rm[0], "community_id"))) {
            return Backend.fail("房间不在所选小区");
        }
        String building = rm != null ? s(rm[1], "building_id") : r.get("subd[building_id]", "");
        String unit = rm != null ? OrdersApi.unitNumber(rm[2]) : r.get("subd[unit_number]", "");
        List<JsonObject> doors = doorsFor(b, cid, "1".equals(keyType) ? "万能" : type, building, unit, false);
        if (doors.isEmpty()) {
            return Backend.fail("没有可分配的门禁设备");
        }
        String me = s(member, "user_id");
        String now = Backend.now();
        List<String> names = new ArrayList<>();
        for (JsonObject d : doors) {
            names.add(s(d, "door_eq_name"));
            JsonObject k = keyOf(b, me, s(d, "door_eq_id"));
            if (k == null) {
                k = new JsonObject();
                k.addProperty("key_id", b.nextId("sdkeys", "key_id"));
                k.addProperty("user_id", me);
                k.addProperty("community_id", cid);
                k.addProperty("door_eq_id", s(d, "door_eq_id"));
                k.addProperty("sdkKey", hex(32));
                k.addProperty("sdkKey_time", now);
                k.addProperty("last_open_time", "");
                k.addProperty("post_time", now);
                b.list("sdkeys").add(k);
            }
            k.addProperty("key_type", keyType);
            k.addProperty("apkey_id", s(a, "apkey_id"));
        }
        a.addProperty("status", "Y");
        a.addProperty("key_type", keyType);
        a.addProperty("door_type", type);
        a.addProperty("community_id", cid);
        a.addProperty("building_id", building);
        a.addProperty("unit_number", unit);
        if (rm != null) {
            a.addProperty("room_id", s(rm[3], "room_id"));
            a.addProperty("room_add", roomAddress(rm));
        }
        a.addProperty("check_time", now);
        a.addProperty("remark", "已分配：" + String.join("、", names));
        return Backend.ok("钥匙分配成功，共" + doors.size() + "把");
    }

    // ---- NFC cards

    static JsonElement makeCard(Backend b, Req r) {
        JsonObject u = r.user();
        take(r);
        String type = r.get("subd[nfc_type]", "");
        if (!"0".equals(type) && !"1".equals(type)) {
            return Backend.fail("请选择卡类型");
        }
        String cid = r.get("subd[community_id]", "");
        if (OrdersApi.community(b, cid) == null) {
            return Backend.fail("请选择小区");
        }
        JsonObject[] rm = OrdersApi.room(b, r.get("subd[room_id]", ""));
        if (rm != null && !cid.equals(s(rm[0], "community_id"))) {
            rm = null;
        }
        String building = rm != null ? s(rm[1], "building_id") : r.get("subd[building_id]", "");
        String unit = rm != null ? OrdersApi.unitNumber(rm[2]) : r.get("subd[unit_number]", "");
        if ("1".equals(type) && (building.isEmpty() || unit.isEmpty())) {
            return Backend.fail("请选单元楼号");
        }
        long expires;
        try {
            expires = Long.parseLong(r.get("subd[expires_time]", ""));
        } catch (NumberFormatException e) {
            return Backend.fail("请选择有效期");
        }
        if (expires <= System.currentTimeMillis() / 1000) {
            return Backend.fail("有效期已过，请重新选择");
        }
        int times;
        try {
            times = Integer.parseInt(r.get("subd[opend_times]", "").trim());
        } catch (NumberFormatException e) {
            times = 0;
        }
        if (times <= 0) {
            return Backend.fail("开门次数无效");
        }
        String sn = r.get("subd[nfc_sncode]", "");
        if (sn.isEmpty()) {
            return Backend.fail("未读取到卡号");
        }
        List<JsonObject> doors = doorsFor(b, cid, "0".equals(type) ? "公共门" : "单元门", building, unit, true);
        if (doors.isEmpty()) {
            return Backend.fail("没有支持门禁卡的门禁设备");
        }
        List<String> keys = new ArrayList<>();
        for (JsonObject d : doors) {
            keys.add(s(d, "deviceId"));
        }
        JsonObject c = b.find("nfc_cards", "nfc_sncode", sn);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("card_id", b.nextId("nfc_cards", "card_id"));
            String uuid;
            do {
                uuid = hex(8);
            } while (b.find("nfc_cards", "uuid", uuid) != null);
            c.addProperty("uuid", uuid);
            b.list("nfc_cards").add(c);
        }
        c.addProperty("user_id", s(u, "user_id"));
        c.addProperty("community_id", cid);
        c.addProperty("nfc_type", type);
        c.addProperty("building_id", building);
        c.addProperty("unit_number", unit);
        c.addProperty("room_id", rm == null ? "" : s(rm[3], "room_id"));
        c.addProperty("room_add", rm == null ? "" : roomAddress(rm));
        c.addProperty("true_name", r.get("subd[true_name]", "").trim());
        c.addProperty("id_card", r.get("subd[id_card]", "").trim());
        c.addProperty("expires_time", String.valueOf(expires));
        c.addProperty("opend_times", String.valueOf(times));
        c.addProperty("nfc_sncode", sn);
        c.addProperty("nfc_sncode2", r.get("subd[nfc_sncode2]", ""));
        c.addProperty("key_list", String.join(",", keys));
        c.addProperty("post_time", Backend.now());
        JsonObject out = new JsonObject();
        out.addProperty("uuid", s(c, "uuid"));
        out.addProperty("key_list", s(c, "key_list"));
        return Backend.ok(out);
    }

    /** Card records in the row shape of the key-application records: status Y valid, E expired. */
    static JsonElement cardList(Backend b, Req r) {
        String me = s(r.user(), "user_id");
        String cid = r.get("community_id", "");
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : select(b, "nfc_cards", "card_id", true, c -> me.equals(s(c, "user_id")) && inCommunity(c, cid))) {
            boolean pub = "0".equals(s(c, "nfc_type"));
            boolean forever = FOREVER.equals(s(c, "expires_time"));
            long exp = Long.parseLong(s(c, "expires_time"));
            String where = !s(c, "room_add").isEmpty() ? s(c, "room_add")
                    : pub ? s(OrdersApi.community(b, s(c, "community_id")), "community_name") + "公共门"
                    : buildingNo(b, s(c, "community_id"), s(c, "building_id")) + s(c, "unit_number") + "单元";
            JsonObject o = new JsonObject();
            o.addProperty("apkey_id", s(c, "card_id"));
            o.addProperty("door_type", pub ? "公共门" : "单元门");
            o.addProperty("room_add", where);
            o.addProperty("true_name", s(c, "true_name"));
            o.addProperty("phone", "");
            o.addProperty("post_time", s(c, "post_time"));
            o.addProperty("status", forever || exp > now ? "Y" : "E");
            o.addProperty("remark", "卡号" + s(c, "nfc_sncode2") + "，可开门" + s(c, "opend_times") + "次，"
                    + (forever ? "永久有效" : "有效期至" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(exp * 1000))));
            o.addProperty("check_time", s(c, "post_time"));
            rows.add(o);
        }
        return Backend.ok(Backend.page(array(rows), r));
    }

    // ---- door devices

    static String doorQr(Backend b, JsonObject d) {
        return b.base() + "/qr?qr_type=SD&qr_code=" + s(d, "device_sncode");
    }

    static void admin(JsonObject u) {
        if (!"admin".equals(s(u, "role"))) {
            throw new Backend.Stop(0, "您没有门禁管理权限");
        }
    }

    static JsonElement devices(Backend b, Req r, String word) {
        admin(r.user());
        String cid = r.get("community_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : select(b, "sde_devices", "door_eq_id", false, d -> inCommunity(d, cid)
                && (s(d, "door_eq_name").contains(word) || s(d, "device_sncode").contains(word) || s(d, "deviceId").contains(word)))) {
            JsonObject o = copy(d, "device_sncode", "smd_opwd", "sdkKey", "door_type", "bluetooth_mac", "is_WIFI", "is_NFC", "is_QRC",
                    "door_eq_id", "deviceId", "door_eq_name", "is_oneline", "chat_account", "eq_type");
            o.addProperty("owner_qrc", doorQr(b, d));
            rows.add(o);
        }
        return Backend.ok(Backend.page(array(rows), r));
    }

    static JsonElement netCommand(Backend b, Req r, boolean open) {
        JsonObject u = r.user();
        admin(u);
        JsonObject d = b.find("sde_devices", "device_sncode", r.get("device_sncode", ""));
        if (d == null || !inCommunity(d, r.get("community_id", ""))) {
            return Backend.fail("门禁设备不存在");
        }
        if (!s(d, "smd_opwd").equals(r.get("smd_opwd"))) {
            return Backend.fail("设备密码错误");
        }
        if (!"Y".equals(s(d, "is_oneline"))) {
            return Backend.fail(s(d, "door_eq_name") + "离线，无法" + (open ? "远程开门" : "重启"));
        }
        JsonObject op = new JsonObject();
        op.addProperty("op_id", b.nextId("sde_ops", "op_id"));
        op.addProperty("user_id", s(u, "user_id"));
        op.addProperty("community_id", s(d, "community_id"));
        op.addProperty("door_eq_id", s(d, "door_eq_id"));
        op.addProperty("device_sncode", s(d, "device_sncode"));
        op.addProperty("action", open ? "open" : "reboot");
        op.addProperty("post_time", Backend.now());
        b.list("sde_ops").add(op);
        if (open) {
            log(b, u, d, "", "Y", "NET", "WIFI");
            return Backend.ok(s(d, "door_eq_name") + "已远程开门");
        }
        d.addProperty("last_reboot_time", s(op, "post_time"));
        return Backend.ok(s(d, "door_eq_name") + "重启指令已发送");
    }
}
