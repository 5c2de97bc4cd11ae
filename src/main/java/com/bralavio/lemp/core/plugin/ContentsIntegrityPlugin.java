package com.bralavio.lemp.core.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralavio.lemp.core.util.db.SqliteInterface;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 컨텐츠 위변조 체크 플러그인 (CHECK_CONTENTS_INTEGRITY) → {result, error_text}.<br>
 * param type "new" / "update": the contents server's hash list (path, SHA-256) replaces the
 * table Integrity of the database contentsList; "check" uses the stored list. Then every listed
 * contents file (assets in contents mode 2, the local contents root otherwise) must have its
 * listed hash.
 */
public class ContentsIntegrityPlugin extends LPCPlugin {
    private static final String TAG = "ContentsIntegrityPlugin";

    @Override
    protected void executeWithParam(JSONObject request) {
        JSONObject result = new JSONObject();
        String callback = "";
        try {
            JSONObject param = request.getJSONObject("param");
            callback = param.optString("callback", "");
            String type = param.optString("type", "check");

            SqliteInterface sqlite = SqliteInterface.getInstance();
            sqlite.openDatabase("contentsList");
            SQLiteDatabase db = sqlite.getDatabaseHandle();
            db.execSQL("create table if not exists Integrity (path text primary key, hash text)");

            if (!"check".equals(type)) {
                JSONArray list = ReloadWebPlugin.post(getManager().getSetting().getContentsURL() + "download/integrity",
                        new JSONObject()).getJSONObject("body").getJSONArray("list");
                db.beginTransaction();
                try {
                    db.delete("Integrity", null, null);
                    for (int i = 0; i < list.length(); i++) {
                        ContentValues row = new ContentValues();
                        row.put("path", list.getJSONObject(i).getString("path"));
                        row.put("hash", list.getJSONObject(i).getString("hash"));
                        db.insert("Integrity", null, row);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            String tampered = null;
            int count = 0;
            Cursor cursor = db.rawQuery("select path, hash from Integrity", null);
            try {
                while (tampered == null && cursor.moveToNext()) {
                    count++;
                    if (!cursor.getString(1).equals(sha256(cursor.getString(0)))) {
                        tampered = cursor.getString(0);
                    }
                }
            } finally {
                cursor.close();
            }
            Logger.d(TAG, "type = " + type + ", files = " + count + ", tampered = " + tampered);
            result.put("result", count > 0 && tampered == null);
            result.put("error_text", tampered == null ? (count > 0 ? "" : "no integrity list") : tampered);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            result = UpdatePlugin.error(e.toString());
        }
        ReloadWebPlugin.answer(this, callback, result);
    }

    /**
     * Hex SHA-256 of a contents file, or "" when it cannot be read.
     */
    private String sha256(String path) {
        try {
            InputStream in = "2".equals(getManager().getSetting().getContentsMode())
                    ? getActivity().getAssets().open(ImageUtil.CONTENT_ROOT + "/" + path)
                    : new FileInputStream(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT + "/" + path);
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    md.update(buffer, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest()) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, path + " : " + e);
            return "";
        }
    }
}
