// Attendance signs, the monthly attendance report and dustbin door commands for the replacement backend.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

class PatrolAttendance {
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    static final String[] RUBBISH = {"1", "可回收物", "2", "其他垃圾", "3", "不可回收物", "4", "厨余垃圾", "5", "有害垃圾",
            "6", "纸类", "7", "织物类", "8", "金属类", "9", "玻璃类", "A", "塑料类", "B", "干垃圾", "C", "瓶罐类", "D", "电子类",
            "E", "湿垃圾"};

    static void register(Backend b) {
        b.on("attendance/sign_on", r -> signOn(b, r));
        b.on("attendance/personal", r -> personal(b, r));
        b.on("smart_dustbin/QRC_forceopendoor", r -> openDoor(b, r));
    }

    static String s(JsonObject o, String k) {
        return PatrolApi.s(o, k);
    }

    static JsonObject place(Backend b, String communityId) {
        JsonObject p = b.find("attendance_places", "community_id", communityId);
        return p != null ? p : b.list("attendance_places").get(0).getAsJsonObject();
    }

    /** Metres between two points given as lng/lat strings. */
    static long distance(String lng1, String lat1, String lng2, String lat2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1));
            double a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1;
            double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static long distance(Backend b, JsonObject sign) {
        JsonObject p = place(b, s(sign, "community_id"));
        return distance(s(sign, "lng"), s(sign, "lat"), s(p, "lng"), s(p, "lat"));
    }

    static boolean outOfRange(Backend b, JsonObject sign) {
        long d = distance(b, sign);
        return d < 0 || d > Long.parseLong(s(place(b, s(sign, "community_id")), "radius"));
    }

    static JsonElement signOn(Backend b, Req r) {
        JsonObject me = r.user();
        r.takeSaveToken();
        String type = r.get("sign[sign_type]", "");
        if (!type.equals("ON") && !type.equals("OFF")) {
            return Backend.fail("签到类型错误");
        }
        String userId = s(me, "user_id");
        String today = LocalDate.now().toString();
        if (type.equals("OFF") && daySign(b, userId, today, "ON") == null) {
            return Backend.fail("未签到");
        }
        String community = r.get("sign[community_id]", me.getAsJsonArray("community_ids").get(0).getAsString());
        JsonObject sign = new JsonObject();
        sign.addProperty("sign_id", b.nextId("attendance_signs", "sign_id"));
        sign.addProperty("user_id", userId);
        sign.addProperty("community_id", b.find("attendance_places", "community_id", community) != null ? community
                : me.getAsJsonArray("community_ids").get(0).getAsString());
        sign.addProperty("property_id", r.get("sign[property_id]", ""));
        sign.addProperty("sign_type", type);
        sign.addProperty("sign_date", today);
        sign.addProperty("sign_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        sign.addProperty("lng", r.get("sign[lng]", ""));
        sign.addProperty("lat", r.get("sign[lat]", ""));
        sign.addProperty("address", r.get("sign[address]", ""));
        b.list("attendance_signs").add(sign);
        JsonObject p = place(b, s(sign, "community_id"));
        String time = s(sign, "sign_time");
        StringBuilder info = new StringBuilder(type.equals("ON") ? "签到时间 " : "签退时间 ").append(time);
        if (type.equals("ON") && time.compareTo(s(p, "onwork_time")) > 0) {
            info.append(" 迟到");
        }
        if (type.equals("OFF") && time.compareTo(s(p, "offwork_time")) < 0) {
            info.append(" 早退");
        }
        if (outOfRange(b, sign)) {
            info.append(" 范围外");
        }
        JsonObject o = new JsonObject();
        o.addProperty(type.equals("ON") ? "onwork" : "offwork", "Y");
        o.addProperty("address", s(sign, "address"));
        o.addProperty("info", info.toString());
        return Backend.ok(o);
    }

    /** The earliest (ON) or latest (OFF) sign of a user on a day, or null. */
    static JsonObject daySign(Backend b, String userId, String day, String type) {
        JsonObject found = null;
        for (JsonElement e : b.list("attendance_signs")) {
            JsonObject sg = e.getAsJsonObject();
            if (s(sg, "user_id").equals(userId) && s(sg, "sign_date").equals(day) && s(sg, "sign_type").equals(type)) {
                int cmp = found == null ? 0 : s(sg, "sign_time").compareTo(s(found, "sign_time"));
                if (found == null || (type.equals("ON") ? cmp < 0 : cmp > 0)) {
                    found = sg;
                }
            }
        }
        return found;
    }

    static JsonObject category() {
        JsonObject o = new JsonObject();
        o.add("info", new JsonArray());
        return o;
    }

    static void add(JsonObject cat, String staus, LocalDate day) {
        JsonObject o = new JsonObject();
        o.addProperty("staus", staus);
        o.addProperty("day", day.toString());
        o.addProperty("week", WEEK[day.getDayOfWeek().getValue() - 1]);
        cat.getAsJsonArray("info").add(o);
    }

    static boolean workday(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static JsonElement personal(Backend b, Req r) {
        JsonObject me = r.user();
        String userId = s(me, "user_id");
        LocalDate today = LocalDate.now();
        JsonObject late = category();
        JsonObject early = category();
        JsonObject noIn = category();
        JsonObject noOut = category();
        JsonObject over = category();
        JsonObject range = category();
        int normal = 0;
        int actual = 0;
        for (LocalDate d = today.withDayOfMonth(1); d.getMonth() == today.getMonth(); d = d.plusDays(1)) {
            if (workday(d)) {
                normal++;
            }
            if (d.isAfter(today)) {
                continue;
            }
            JsonObject on = daySign(b, userId, d.toString(), "ON");
            JsonObject off = daySign(b, userId, d.toString(), "OFF");
            if (on == null && off == null) {
                if (workday(d) && d.isBefore(today)) {
                    add(noIn, "未签到", d);
                }
                continue;
            }
            actual++;
            JsonObject p = place(b, s(on != null ? on : off, "community_id"));
            if (on != null && s(on, "sign_time").compareTo(s(p, "onwork_time")) > 0) {
                add(late, "迟到(" + s(on, "sign_time").substring(0, 5) + ")", d);
            }
            if (off == null && d.isBefore(today)) {
                add(noOut, "未签退", d);
            }
            if (off != null && s(off, "sign_time").compareTo(s(p, "offwork_time")) < 0) {
                add(early, "早退(" + s(off, "sign_time").substring(0, 5) + ")", d);
            }
            if (off != null && s(off, "sign_time").compareTo(s(p, "overwork_time")) >= 0) {
                add(over, "加班(" + s(off, "sign_time").substring(0, 5) + ")", d);
            }
            for (JsonObject sg : new JsonObject[]{on, off}) {
                if (sg != null && outOfRange(b, sg)) {
                    add(range, sg == on ? "签到范围外" : "签退范围外", d);
                    JsonArray info = range.getAsJsonArray("info");
                    info.get(info.size() - 1).getAsJsonObject().addProperty("distance", String.valueOf(Math.max(distance(b, sg), 0)));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sign_year", String.valueOf(today.getYear()));
        o.addProperty("sign_month", String.valueOf(today.getMonthValue()));
        o.addProperty("normal", String.valueOf(normal));
        o.addProperty("actual", String.valueOf(actual));
        Object[][] cats = {{"late", late}, {"early_leave", early}, {"no_sign_in", noIn}, {"no_sign_out", noOut},
                {"overwork", over}, {"out_range", range}};
        for (Object[] c : cats) {
            JsonObject cat = (JsonObject) c[1];
            cat.addProperty("days", String.valueOf(cat.getAsJsonArray("info").size()));
            o.add((String) c[0], cat);
        }
        return Backend.ok(o);
    }

    static JsonElement openDoor(Backend b, Req r) throws Exception {
        JsonObject me = r.user();
        JsonObject bin = b.find("dustbins", "sncode", PatrolApi.qrCode(r.get("sncode", "")));
        if (bin == null) {
            return Backend.fail("未找到该垃圾桶");
        }
        String type = r.get("rubbishType", "");
        String name = null;
        for (int i = 0; i < RUBBISH.length; i += 2) {
            if (RUBBISH[i].equals(type)) {
                name = RUBBISH[i + 1];
            }
        }
        if (name == null || !bin.getAsJsonArray("rubbish_types").toString().contains("\"" + type + "\"")) {
            return Backend.fail("该垃圾桶没有" + (name == null ? "此" : name) + "分类");
        }
        if (!"Y".equals(s(bin, "is_online"))) {
            return Backend.fail("垃圾桶不在线，请稍后再试");
        }
        JsonObject cmd = new JsonObject();
        cmd.addProperty("command_id", b.nextId("dustbin_commands", "command_id"));
        cmd.addProperty("dustbin_id", s(bin, "dustbin_id"));
        cmd.addProperty("sncode", s(bin, "sncode"));
        cmd.addProperty("rubbish_type", type);
        cmd.addProperty("rubbish_name", name);
        cmd.addProperty("user_id", s(me, "user_id"));
        cmd.addProperty("post_time", Backend.now());
        b.list("dustbin_commands").add(cmd);
        return Backend.ok(s(bin, "dustbin_name") + "的" + name + "箱门已打开");
    }
}
