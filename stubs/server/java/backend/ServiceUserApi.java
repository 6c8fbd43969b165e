// Profile, staff state, current community, app feedback and the address book for the replacement backend.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ServiceUserApi {
    static final List<String> STATES = Arrays.asList("空闲", "离线", "繁忙");
    static final List<String> PROFILE = Arrays.asList("nick_name", "ture_name", "birthday", "sex", "department_id");

    static void register(Backend b) {
        b.on("user/change_mycommunity", r -> changeCommunity(b, r));
        b.on("user/change_state", r -> changeState(r));
        b.on("user/save_userinfo", r -> saveInfo(b, r));
        b.on("upload/avatar", r -> avatar(r));
        b.on("user/change_password", r -> changePassword(r));
        b.on("user/feedback", r -> appFeedback(b, r));
        b.on("contacts/contacts", r -> contacts(b, r));
        b.on("contacts/contacts_add", r -> saveContact(b, r, null));
        b.on("contacts/contacts_edit", r -> saveContact(b, r, r.get("subd[wab_id]", "")));
        b.on("contacts/contacts_del", r -> deleteContact(b, r));
    }

    static JsonElement changeCommunity(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        String id = r.get("community_id", "");
        boolean mine = false;
        for (JsonElement e : u.getAsJsonArray("community_ids")) {
            mine |= e.getAsString().equals(id);
        }
        if (!mine) {
            return Backend.fail("您不在该小区任职");
        }
        u.addProperty("community_id", id);
        u.addProperty("property_id", ServiceApi.s(b.find("communities", "community_id", id), "property_id"));
        return Backend.ok("切换成功");
    }

    static JsonElement changeState(Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        String state = r.get("state", "");
        if (!STATES.contains(state)) {
            return Backend.fail("状态无效");
        }
        u.addProperty("state", state);
        return Backend.ok("状态已切换为" + state);
    }

    static JsonElement saveInfo(Backend b, Req r) {
        JsonObject u = r.user();
        JsonObject out = new JsonObject();
        String dep = r.get("ovapp_data[department_id]");
        if (dep != null && b.find("departments", "department_id", dep) == null) {
            return Backend.fail("部门不存在");
        }
        for (String field : PROFILE) {
            String v = r.get("ovapp_data[" + field + "]");
            if (v != null) {
                u.addProperty(field, v);
                out.addProperty(field, v);
            }
        }
        if (out.size() == 0) {
            return Backend.fail("没有要修改的信息");
        }
        if (out.has("department_id")) {
            u.addProperty("department_name", ServiceApi.s(b.find("departments", "department_id", out.get("department_id").getAsString()), "department_name"));
        }
        return Backend.ok(out);
    }

    static JsonElement avatar(Req r) {
        JsonObject u = r.user();
        List<File> files = ServiceApi.uploads(r);
        if (files.isEmpty()) {
            return Backend.fail("请选择头像图片");
        }
        String url = r.fileUrl(files.get(0));
        u.addProperty("avatar", url);
        return Backend.ok(url);
    }

    static JsonElement changePassword(Req r) {
        JsonObject u = r.user();
        if (!ServiceApi.s(u, "password").equals(r.get("password_old"))) {
            return Backend.fail("原密码错误");
        }
        String pw = r.get("password_new", "");
        if (pw.isEmpty() || !pw.equals(r.get("password_new_confirm"))) {
            return Backend.fail("两次密码不一致");
        }
        u.addProperty("password", pw);
        return Backend.ok("密码修改成功，请重新登录");
    }

    static JsonElement appFeedback(Backend b, Req r) {
        JsonObject u = r.user();
        r.takeSaveToken();
        String content = r.get("feedback[content]", "");
        if (content.isEmpty()) {
            return Backend.fail("请填写反馈内容");
        }
        JsonObject f = new JsonObject();
        f.addProperty("app_feedback_id", b.nextId("app_feedback", "app_feedback_id"));
        f.addProperty("user_id", ServiceApi.s(u, "user_id"));
        f.addProperty("content", content);
        f.addProperty("contact", r.get("feedback[contact]", ""));
        f.addProperty("post_time", Backend.now());
        b.list("app_feedback").add(f);
        return Backend.ok("感谢您的反馈");
    }

    // ---- address book: departments, then companies, then people

    static JsonElement contacts(Backend b, Req r) {
        r.user();
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        for (JsonObject c : ServiceApi.where(b, "contacts", "community_id", r.get("community_id", ""))) {
            JsonObject p = ServiceApi.pick(c, "contacts", "phone", "wab_id");
            tree.computeIfAbsent(ServiceApi.s(c, "department_name"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(ServiceApi.s(c, "commpany_name"), k -> new JsonArray()).add(p);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> d : tree.entrySet()) {
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonArray> g : d.getValue().entrySet()) {
                JsonObject go = new JsonObject();
                go.addProperty("sort_name", g.getKey());
                go.add("contacts_list", g.getValue());
                groups.add(go);
            }
            JsonObject dep = new JsonObject();
            dep.addProperty("sort_name", d.getKey());
            dep.add("contacts_list", groups);
            out.add(dep);
        }
        return Backend.ok(out);
    }

    static JsonElement saveContact(Backend b, Req r, String id) {
        JsonObject u = r.user();
        r.takeSaveToken();
        JsonObject c;
        if (id == null) {
            c = new JsonObject();
            c.addProperty("wab_id", b.nextId("contacts", "wab_id"));
            c.addProperty("department_name", ServiceApi.s(u, "department_name"));
        } else {
            c = b.find("contacts", "wab_id", id);
            if (c == null) {
                return Backend.fail("联系人不存在");
            }
        }
        for (String k : new String[]{"property_id", "community_id", "commpany_name", "address", "phone", "contacts"}) {
            c.addProperty(k, r.get("subd[" + k + "]", ""));
        }
        if (id == null) {
            b.list("contacts").add(c);
        }
        return Backend.ok(id == null ? "添加成功" : "修改成功");
    }

    static JsonElement deleteContact(Backend b, Req r) {
        r.user();
        r.takeSaveToken();
        String id = r.get("wab_id", "");
        for (Iterator<JsonElement> it = b.list("contacts").iterator(); it.hasNext(); ) {
            if (ServiceApi.s(it.next().getAsJsonObject(), "wab_id").equals(id)) {
                it.remove();
                return Backend.ok("删除成功");
            }
        }
        return Backend.fail("联系人不存在");
    }
}
