// Backend area Door: smart lamp poles (list, search, switching) and device batches.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.DoorApi.s;

class DoorLamp {
    static void register(Backend b) {
        b.on("smart_lamp_pole/get_smart_lamp_list", r -> lamps(b, r, ""));
        b.on("smart_lamp_pole/search_lamp_pole", r -> lamps(b, r, r.get("keyword", "").trim()));
        b.on("smart_lamp_pole/send_lamp_pole", r -> send(b, r));
        b.on("smd/smd_list", r -> batch(b, r));
    }

    static JsonElement lamps(Backend b, Req r, String word) {
        r.user();
        String cid = r.get("community_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : DoorApi.select(b, "lamp_poles", "smp_id", false,
                p -> DoorApi.inCommunity(p, cid) && s(p, "lampPoleNumber").toUpperCase().contains(word.toUpperCase()))) {
            rows.add(DoorApi.copy(p, "smp_id", "lampPoleNumber", "online", "on", "post_time"));
        }
        return Backend.ok(Backend.page(DoorApi.array(rows), r));
    }

    /** smp_id 0 switches every online pole of the community; an offline pole takes no command. */
    static JsonElement send(Backend b, Req r) {
        r.user();
        String cid = r.get("community_id", "");
        String on = r.get("ison", "");
        if (!"1".equals(on) && !"0".equals(on)) {
            return Backend.fail("请选择开关状态");
        }
        String word = "1".equals(on) ? "打开" : "关闭";
        String id = r.get("smp_id", "0");
        String now = Backend.now();
        if ("0".equals(id)) {
            List<JsonObject> poles = DoorApi.select(b, "lamp_poles", "smp_id", false, p -> DoorApi.inCommunity(p, cid));
            if (poles.isEmpty()) {
                return Backend.fail("该小区没有灯杆");
            }
            int offline = 0;
            for (JsonObject p : poles) {
                if ("0".equals(s(p, "online"))) {
                    offline++;
                } else {
                    p.addProperty("on", on);
                    p.addProperty("post_time", now);
                }
            }
            return Backend.ok("已全部" + word + (offline > 0 ? "，" + offline + "个离线灯杆未响应" : ""));
        }
        JsonObject p = b.find("lamp_poles", "smp_id", id);
        if (p == null || !DoorApi.inCommunity(p, cid)) {
            return Backend.fail("灯杆不存在");
        }
        if ("0".equals(s(p, "online"))) {
            return Backend.fail(s(p, "lampPoleNumber") + "离线，无法" + word);
        }
        p.addProperty("on", on);
        p.addProperty("post_time", now);
        return Backend.ok(s(p, "lampPoleNumber") + "已" + word);
    }

    static JsonElement batch(Backend b, Req r) {
        String batch = r.get("mbatch", "").trim();
        if (batch.isEmpty()) {
            return Backend.fail("请输入批次");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : DoorApi.select(b, "smd_devices", "device_id", false, d -> batch.equals(s(d, "mbatch")))) {
            rows.add(DoorApi.copy(d, "community_code", "device_code", "device_sncode", "device_id"));
        }
        if (rows.isEmpty()) {
            return Backend.fail("批次" + batch + "不存在");
        }
        JsonArray page = Backend.page(DoorApi.array(rows), r);
        return page.size() == 0 ? Backend.fail("没有更多设备") : Backend.ok(page);
    }
}
