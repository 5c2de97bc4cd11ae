package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.JsonUtil;
import com.bralavio.lemp.core.util.file.ZIPUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 컨텐츠 업데이트 플러그인 (UPDATE).<br>
 * The key UPDATE has two users: a page's SQLite table update ({"id":"UPDATE", "param":{table,
 * where, bind_array, args}}) and the launcher's native update check, sent as an empty request.
 * A request with an id is handed to SQLitePlugin; the empty one asks the update server
 * (update_* settings, Def.CONTENT_UPGRADE_URI) for the current app and contents versions.
 * Newer contents are downloaded (contents server) and unpacked into the local contents root.<br>
 * Answer: {header, body:{b2c_flag, store_url, ...}, isMajorUpdated, update_type
 * ("major"/"minor"/"none")}, or {result:false, error_text} when the check fails.
 */
public class UpdatePlugin extends LPCPlugin {
    private static final String TAG = "UpdatePlugin";

    @Override
    protected void executeWithParam(JSONObject request) {
        if (request.has("id")) {
            SQLitePlugin sql = new SQLitePlugin();
            if (getView() instanceof LPCFragment) {
                sql.setTask((LPCFragment) getView(), listener);
            } else {
                sql.setTask((LPCActivity) getView(), listener);
            }
            sql.executeWithParam(request);
            return;
        }

        JSONObject result;
        try {
            SettingModel setting = getManager().getSetting();
            int major = Integer.parseInt(setting.getContentsMajorVersion());
            int minor = Integer.parseInt(setting.getContentsMinorVersion());

            JSONObject message = JsonUtil.addRequestBody(null, "app_key", setting.getAppKey());
            JsonUtil.addRequestBody(message, "os_type", Def.OS_TYPE_NAME);
            JsonUtil.addRequestBody(message, "app_version", setting.getAppMajorVersion() + "."
                    + setting.getAppMinorVersion() + "." + setting.getAppBuildVersion());
            JsonUtil.addRequestBody(message, "contents_major_version", major);
            JsonUtil.addRequestBody(message, "contents_minor_version", minor);

            result = ReloadWebPlugin.post(setting.getUpdateURL() + Def.CONTENT_UPGRADE_URI, message);
            JSONObject header = result.getJSONObject("header");
            if (!header.getBoolean("result")) {
                answer(error(header.optString("error_text")));
                return;
            }
            JSONObject body = result.getJSONObject("body");
            int newMajor = body.getInt("contents_major_version");
            int newMinor = body.getInt("contents_minor_version");
            boolean majorUpdate = newMajor > major;
            boolean minorUpdate = !majorUpdate && newMajor == major && newMinor > minor;

            if (majorUpdate || minorUpdate) {
                install(setting.getContentsURL() + body.getString("contents_file"));
                setting.setContentsMajorVersion(String.valueOf(newMajor));
                setting.setContentsMinorVersion(String.valueOf(newMinor));
                setting.save("contents_major_version", String.valueOf(newMajor));
                setting.save("contents_minor_version", String.valueOf(newMinor));
            }
            result.put("isMajorUpdated", majorUpdate);
            result.put("update_type", majorUpdate ? "major" : (minorUpdate ? "minor" : "none"));
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            result = error(e.toString());
        }
        answer(result);
    }

    private void answer(final JSONObject result) {
        ReloadWebPlugin.answer(this, "", result);
    }

    /**
     * Downloads the contents archive and unpacks it over ROOT_PATH/contents.
     */
    private void install(String url) throws Exception {
        File zip = new File(getActivity().getCacheDir(), "contents_update.zip");
        FileOutputStream out = new FileOutputStream(zip);
        try {
            out.write(ReloadWebPlugin.get(url));
        } finally {
            out.close();
        }
        ZIPUtil.decompress(zip, new File(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT));
        zip.delete();
    }

    static JSONObject error(String text) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", false);
            result.put("error_text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
