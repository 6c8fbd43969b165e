// Backend area Door: the scanner hub's codes (visitor passes, order codes, door codes) and letting visitors in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.DoorApi.s;

class DoorScan {
    static void register(Backend b) {
        b.on("service/auto_qrc", r -> autoQrc(b, r));
        b.on("service/visitor_release", r -> release(b, r));
    }

    static JsonElement autoQrc(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        String code = r.get("subd[qr_code]", "").trim();
        switch (r.get("subd[qr_type]", "V")) {
            case "V": {
                JsonObject v = b.find("visitors", "pass_code", code);
                if (v == null) {
                    return Backend.fail("通行码无效");
                }
                check(u, v);
                return Backend.ok(visitorRow(b, v));
            }
            case "R":
                return Backend.ok(OrdersApi.detail(b, OrdersApi.order(b, code)));
            case "SD": {
                JsonObject d = b.find("sde_devices", "device_sncode", code);
                if (d == null) {
                    return Backend.fail("门禁设备不存在");
                }
                JsonObject k = DoorApi.keyOf(b, s(u, "user_id"), s(d, "door_eq_id"));
                if (k == null) {
                    return Backend.fail("您没有" + s(d, "door_eq_name") + "的钥匙，请先申请");
                }
                return Backend.ok(DoorApi.keyRow(k, d));
            }
            default:
                return Backend.fail("无法识别的二维码");
        }
    }

    /** A pass is good for the caller's communities, until its date, and for max_times entries (0 = no limit). */
    static void check(JsonObject u, JsonObject v) {
        if (!OrdersApi.member(u, s(v, "community_id"))) {
            throw new Backend.Stop(0, "该访客不属于您管理的小区");
        }
        if (s(v, "ex_date").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            throw new Backend.Stop(0, "通行码已过期");
        }
        int max = Integer.parseInt(s(v, "max_times"));
        if (max > 0 && Integer.parseInt(s(v, "used_times")) >= max) {
            throw new Backend.Stop(0, "通行码已达使用次数");
        }
    }

    static JsonObject visitorRow(Backend b, JsonObject v) {
        JsonObject o = DoorApi.copy(v, "visitor_id", "invite_people", "pass_code", "phone", "used_times", "ex_date", "post_time");
        o.addProperty("community_name", s(OrdersApi.community(b, s(v, "community_id")), "community_name"));
        JsonObject[] rm = OrdersApi.room(b, s(v, "room_id"));
        o.addProperty("room_address", rm == null ? "" : DoorApi.roomAddress(rm));
        return o;
    }

    static JsonElement release(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject v = b.find("visitors", "visitor_id", r.get("visitor_id", ""));
        if (v == null) {
            return Backend.fail("访客不存在");
        }
        check(u, v);
        int used = Integer.parseInt(s(v, "used_times")) + 1;
        v.addProperty("used_times", String.valueOf(used));
        JsonObject rel = new JsonObject();
        rel.addProperty("user_id", s(u, "user_id"));
        rel.addProperty("time", Backend.now());
        if (!v.has("releases")) {
            v.add("releases", new JsonArray());
        }
        v.getAsJsonArray("releases").add(rel);
        return Backend.ok("已放行，该通行码已使用" + used + "次");
    }
}
