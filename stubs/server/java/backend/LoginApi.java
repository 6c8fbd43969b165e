// Backend area: sign-in, captcha image, SMS password reset.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

class LoginApi {
    static void register(Backend b) {
        b.on("login/do_lgoin", r -> login(b, r));
        b.on("get_vercode_img/get_vercode_img", r -> captcha(b, r));
        b.on("sendsms/getpwd_vercode", r -> sendSms(b, r));
        b.on("sendsms/get_userpwd", r -> resetPassword(b, r));
    }

    static JsonElement login(Backend b, Req r) {
        JsonObject u = b.find("users", "mobile_phone", r.get("mobile_phone", ""));
        if (u == null || !u.get("password").getAsString().equals(r.get("password"))) {
            return Backend.fail("账号或密码错误");
        }
        u.addProperty("last_login_time", Backend.now());
        if (r.has("push_token")) {
            u.addProperty("push_token", r.get("push_token"));
        }
        JsonArray mine = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("community_ids")) {
            JsonObject c = b.find("communities", "community_id", id.getAsString());
            JsonObject m = new JsonObject();
            for (String k : new String[]{"community_id", "community_name", "property_id", "property_full_name", "city_id", "is_autograph"}) {
                m.addProperty(k, c.get(k).getAsString());
            }
            mine.add(m);
        }
        JsonObject info = new JsonObject();
        String id = u.get("user_id").getAsString();
        info.addProperty("jpush_tag", "staff_" + id);
        info.addProperty("pro_code", mine.get(0).getAsJsonObject().get("property_id").getAsString());
        for (String k : new String[]{"chat_account", "chat_pwd", "nick_name", "ture_name", "user_id", "mobile_phone",
                "department_id", "money", "avatar", "last_login_time", "sex", "birthday", "role_name", "role"}) {
            info.addProperty(k, u.get(k).getAsString());
        }
        info.addProperty("app_avatar_url", u.get("avatar").getAsString());
        info.addProperty("session_rndid", b.openSession(id));
        info.add("my_community", mine);
        JsonObject data = new JsonObject();
        data.add("user_info", info);
        return Backend.ok(data);
    }

    static JsonElement captcha(Backend b, Req r) throws Exception {
        String vsid = r.cookie("VSID");
        if (vsid == null) {
            vsid = Backend.random(24);
        }
        String code = Backend.digits(4);
        b.captchas.put(vsid, code);
        b.lastCaptcha = code;
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(Backend.RANDOM.nextInt(120), Backend.RANDOM.nextInt(120), Backend.RANDOM.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 12 + i * 21, 28 + Backend.RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        r.header("Set-Cookie", "VSID=" + vsid + "; Path=/");
        r.raw("image/png", Backend.png(img));
        return null;
    }

    static JsonElement sendSms(Backend b, Req r) {
        String code = b.captchas.remove(String.valueOf(r.cookie("VSID")));
        if (code == null || !code.equals(r.get("img_vercode"))) {
            return Backend.fail("图片验证码错误");
        }
        String phone = r.get("mobile_phone", "");
        if (b.find("users", "mobile_phone", phone) == null) {
            return Backend.fail("该手机号未注册");
        }
        String sms = Backend.digits(6);
        b.sms.put(phone, sms);
        // The code is only printed to standard output and is never sent to the phone, unlike a
        // real SMS send. To finish a password reset here, read the six digits from the console.
        System.out.println("[SMS to " + phone + "] 验证码 " + sms);
        return Backend.ok("验证码已发送");
    }

    static JsonElement resetPassword(Backend b, Req r) {
        String phone = r.get("mobile_phone", "");
        String code = b.sms.get(phone);
        if (code == null || !code.equals(r.get("verification_code"))) {
            return Backend.fail("验证码错误");
        }
        String pw = r.get("password_new", "");
        if (pw.isEmpty() || !pw.equals(r.get("password_new_confirm"))) {
            return Backend.fail("两次密码不一致");
        }
        JsonObject u = b.find("users", "mobile_phone", phone);
        u.addProperty("password", pw);
        b.sms.remove(phone);
        return Backend.ok("密码修改成功");
    }
}
