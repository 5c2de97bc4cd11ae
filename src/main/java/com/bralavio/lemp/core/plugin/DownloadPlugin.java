package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 파일 다운로드 플러그인 (DOWNLOAD).<br>
 * param uri_list [{uri, file_id, overwrite, target_path, target_path_type}]: each uri (relative
 * ones against the contents server) is saved to FileUtil.getAbsolutePath(target_path_type,
 * target_path); an existing file is kept unless overwrite. progress {provider:"native", title,
 * message} shows the progress dialog meanwhile.<br>
 * Answer: {result (all saved), list:[{file_id, result, target_path}]}.
 */
public class DownloadPlugin extends LPCPlugin {
    private static final String TAG = "DownloadPlugin";

    @Override
    protected void executeWithParam(JSONObject request) {
        JSONObject result = new JSONObject();
        String callback = "";
        try {
            JSONObject param = request.getJSONObject("param");
            callback = param.optString("callback", "");
            JSONObject progress = param.optJSONObject("progress");
            boolean showProgress = progress != null && "native".equals(progress.optString("provider"));
            if (showProgress) {
                progress(true, progress.optString("title"), progress.optString("message"));
            }

            JSONArray uriList = param.getJSONArray("uri_list");
            JSONArray list = new JSONArray();
            boolean all = true;
            for (int i = 0; i < uriList.length(); i++) {
                JSONObject item = uriList.getJSONObject(i);
                String target = FileUtil.getAbsolutePath(item.optString("target_path_type", "internal"), item.getString("target_path"));
                boolean ok = download(item.getString("uri"), new File(target), item.optBoolean("overwrite", true));
                all &= ok;
                JSONObject done = new JSONObject();
                done.put("file_id", item.opt("file_id"));
                done.put("result", ok);
                done.put("target_path", target);
                list.put(done);
            }
            if (showProgress) {
                progress(false, null, null);
            }
            result.put("result", all);
            result.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReloadWebPlugin.answer(this, callback, result);
    }

    private boolean download(String uri, File target, boolean overwrite) {
        if (target.exists() && !overwrite) {
            return true;
        }
        String url = uri.startsWith("http") ? uri : getManager().getSetting().getContentsURL() + uri;
        try {
            byte[] data = ReloadWebPlugin.get(url);
            target.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(target);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, url + " : " + e);
            return false;
        }
    }

    private void progress(final boolean show, final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    getProgressDialog().setTitle(title);
                    getProgressDialog().setMessage(message);
                    getProgressDialog().show();
                } else {
                    getProgressDialog().dismiss();
                }
            }
        });
    }
}
