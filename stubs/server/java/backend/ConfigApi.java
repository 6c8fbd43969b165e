// Backend area: save tokens, app config, version check.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class ConfigApi {
    static void register(Backend b) {
        try {
            Files.write(new File(b.dir, "staff.apk").toPath(), "staff app update".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        b.on("app_config/get_save_token", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("save_token", b.newSaveToken());
            return Backend.ok(o);
        });
        b.on("app_config/config", r -> {
            JsonObject app = b.state().getAsJsonObject("app");
            JsonObject o = new JsonObject();
            o.addProperty("kefu_tel", app.get("kefu_tel").getAsString());
            o.addProperty("data_ver", app.get("data_ver").getAsString());
            return Backend.ok(o);
        });
        b.on("version/get_verion_info", r -> version(b, r));
    }

    static JsonElement version(Backend b, Req r) throws Exception {
        r.user();
        JsonObject app = b.state().getAsJsonObject("app");
        if (app.get("version_code").getAsInt() <= Integer.parseInt(r.get("versioncode", "0"))) {
            return Backend.fail("已是最新版本");
        }
        JsonObject o = new JsonObject();
        o.addProperty("info", app.get("update_info").getAsString());
        o.addProperty("sdk_url", b.base() + "/files/staff.apk");
        return Backend.ok(o);
    }
}
