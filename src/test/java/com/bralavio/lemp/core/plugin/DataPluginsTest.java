package com.bralavio.lemp.core.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralavio.lemp.core.RunningApp;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.fenvano.lemp.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/** Data plug-ins (SQLite, storage, zip, login, stores, upload), sent by the running app's page. */
public class DataPluginsTest extends RunningApp {

    private int calls;

    /** A SQLite request with its own callback name; returns the answered message. */
    private JSONObject sql(String id, String param) throws Exception {
        String cb = "q" + calls++;
        String s = call(id, "{" + param + (param.isEmpty() ? "" : ",") + "\"callback\":\"" + cb + "\"}", cb);
        // javascript:LEMPCore.CallbackManager.responser({callback:"q1"}, {message:{...}});
        return new JSONObject(s.substring(s.indexOf("{message:") + 9, s.lastIndexOf("});")));
    }

    private String rows(String table) throws Exception {
        return sql("EXECUTE_SELECT", "\"query\":\"select * from " + table + " order by id\"")
                .getJSONObject("result_set").getJSONArray("rows").toString();
    }

    private void openTable(String db) throws Exception {
        assertTrue(sql("OPEN_DATABASE", "\"db_name\":\"" + db + "\"").getBoolean("result"));
        sql("EXECUTE_SQL", "\"query\":\"drop table if exists t\"");
        sql("EXECUTE_SQL", "\"query\":\"create table t (id integer, name text)\"");
    }

    @Test
    public void sqliteRowsAreWrittenWithBindArraysAndRead() throws Exception {
        openTable("rows.db");

        assertEquals(1, sql("EXECUTE_SQL", "\"query\":\"insert into t values (?, ?)\",\"bind_array\":[1,\"a\"]").getInt("affected_number"));
        assertTrue(sql("EXECUTE_SQL", "\"query\":\"replace into t values (?, ?)\",\"bind_array\":[2,\"b\"]").getBoolean("result"));
        assertEquals(2, sql("EXECUTE_BATCH_SQL", "\"query\":\"insert into t values (?, ?)\",\"bind_array\":[[3,\"c\"],[4,null]]").getInt("affected_number"));
        assertTrue(sql("INSERT", "\"table\":\"t\",\"args\":[{\"id\":5,\"name\":\"e\"}]").getBoolean("result"));
        assertEquals(2, sql("EXECUTE_SQL", "\"query\":\"update t set name = ? where id > ?\",\"bind_array\":[\"x\",3]").getInt("affected_number"));
        assertTrue(sql("DELETE", "\"table\":\"t\",\"where\":\"id = ?\",\"bind_array\":[\"1\"]").getBoolean("result"));

        assertEquals("[{\"name\":\"b\"}]", sql("EXECUTE_SELECT", "\"query\":\"select name from t where id = ?\",\"bind_array\":[2]")
                .getJSONObject("result_set").getJSONArray("rows").toString());
        assertEquals("[{\"id\":\"2\",\"name\":\"b\"},{\"id\":\"3\",\"name\":\"c\"},{\"id\":\"4\",\"name\":\"x\"},{\"id\":\"5\",\"name\":\"x\"}]", rows("t"));
        assertTrue(sql("CLOSE_DATABASE", "").getBoolean("result"));
    }

    @Test
    public void sqliteInsertKeepsAFractionalBindArgument() throws Exception {
        openTable("fraction.db");
        assertTrue(sql("EXECUTE_SQL", "\"query\":\"insert into t values (?, ?)\",\"bind_array\":[1.5,\"half\"]").getBoolean("result"));
        assertEquals("[{\"id\":\"1.5\",\"name\":\"half\"}]", rows("t"));
    }

    @Test
    public void sqliteInsertAndUpdateKeepFractionalLongAndNullFields() throws Exception {
        openTable("fields.db");
        assertTrue(sql("INSERT", "\"table\":\"t\",\"args\":[{\"id\":1.5,\"name\":\"half\"},{\"id\":3000000000,\"name\":\"big\"}]").getBoolean("result"));
        assertTrue(sql("UPDATE", "\"table\":\"t\",\"where\":\"id > ?\",\"bind_array\":[\"2\"],\"args\":[{\"name\":null}]").getBoolean("result"));
        assertEquals("[{\"id\":\"1.5\",\"name\":\"half\"},{\"id\":\"3000000000\",\"name\":\"null\"}]", rows("t"));
    }

    @Test
    public void sqliteOpenDuringATransactionKeepsTheDatabaseUsable() throws Exception {
        openTable("open.db");
        assertTrue(sql("BEGIN_TRANSACTION", "").getBoolean("result"));
        assertFalse(sql("OPEN_DATABASE", "\"db_name\":\"open.db\"").getBoolean("result"));
        assertTrue(sql("INSERT", "\"table\":\"t\",\"args\":[{\"id\":1,\"name\":\"a\"}]").getBoolean("result"));
        assertTrue(sql("COMMIT_TRANSACTION", "").getBoolean("result"));
        assertEquals("[{\"id\":\"1\",\"name\":\"a\"}]", rows("t"));
    }

    @Test
    public void sqliteTransactionsCommitOrRollBack() throws Exception {
        openTable("tx.db");
        // a commit outside a transaction answers the error
        assertFalse(sql("COMMIT_TRANSACTION", "").getBoolean("result"));
        assertTrue(sql("BEGIN_TRANSACTION", "").getBoolean("result"));
        sql("INSERT", "\"table\":\"t\",\"args\":[{\"id\":1,\"name\":\"kept\"}]");
        assertTrue(sql("SET_TRANSACTION_SUCCESSFUL", "").getBoolean("result"));
        assertTrue(sql("END_TRANSACTION", "").getBoolean("result"));

        // a second transaction after the first ended
        assertTrue(sql("BEGIN_TRANSACTION", "").getBoolean("result"));
        sql("INSERT", "\"table\":\"t\",\"args\":[{\"id\":2,\"name\":\"dropped\"}]");
        assertTrue(sql("ROLLBACK_TRANSACTION", "").getBoolean("result"));

        assertTrue(sql("BEGIN_TRANSACTION", "").getBoolean("result"));
        sql("INSERT", "\"table\":\"t\",\"args\":[{\"id\":3,\"name\":\"committed\"}]");
        assertTrue(sql("COMMIT_TRANSACTION", "").getBoolean("result"));
        assertEquals("[{\"id\":\"1\",\"name\":\"kept\"},{\"id\":\"3\",\"name\":\"committed\"}]", rows("t"));
    }

    @Test
    public void sqliteErrorsAnswerResultFalse() throws Exception {
        sql("CLOSE_DATABASE", "");
        JSONObject closed = sql("EXECUTE_SELECT", "\"query\":\"select 1\"");
        assertFalse(closed.getBoolean("result"));
        openTable("err.db");
        JSONObject bad = sql("EXECUTE_SQL", "\"query\":\"insert into nowhere values (?)\",\"bind_array\":[1]");
        assertFalse(bad.getBoolean("result"));
        assertTrue(bad.getString("exception_msg").contains("no such table"));
    }

    @Test
    public void storageKeepsFileScopeAcrossRestartAndMemoryScopeOnlyInTheRun() throws Exception {
        LPCManager manager = LPCManager.getInstance();
        send("SET_FSTORAGE", "{\"data\":[{\"key\":\"f1\",\"value\":\"file\"}]}",
                () -> "file".equals(manager.getFStorage().getString("f1", null)));
        send("SET_MSTORAGE", "{\"data\":[{\"key\":\"m1\",\"value\":\"memory\"}]}",
                () -> "memory".equals(manager.getMStorage().get("m1")));

        // a restart (APPLICATION_EXIT restart) ends the memory scope only
        AppHost.send("APPLICATION_EXIT", "{\"kill_type\":\"restart\"}");
        started();
        assertTrue(AppHost.run(() -> manager.getMStorage().isEmpty(), 3000));
        assertEquals("file", manager.getFStorage().getString("f1", null));

        send("SET_MSTORAGE", "{\"data\":[{\"key\":\"m2\",\"value\":\"v\"}]}", () -> manager.getMStorage().containsKey("m2"));
        send("REMOVE_MSTORAGE", "{\"data\":[\"m2\"]}", () -> !manager.getMStorage().containsKey("m2"));
        send("REMOVE_FSTORAGE", "{\"data\":[\"f1\"]}", () -> !manager.getFStorage().contains("f1"));
    }

    @Test
    public void zipAndUnzipRoundTrip() throws Exception {
        File src = new File(ImageUtil.ROOT_PATH, "files/zipsrc");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes());

        String zipped = call("ZIP_FILE", "{\"source_path\":\"files/zipsrc\",\"source_path_type\":\"internal\","
                + "\"target_path\":\"files/out/src.zip\",\"target_path_type\":\"internal\",\"callback\":\"z\"}", "z");
        assertTrue(zipped, zipped.contains("\"result\":true"));
        String unzipped = call("UNZIP_FILE", "{\"source_path\":\"files/out/src.zip\",\"source_path_type\":\"internal\","
                + "\"target_directory\":\"files/unzipped\",\"target_directory_type\":\"internal\",\"callback\":\"u\"}", "u");
        assertTrue(unzipped, unzipped.contains("\"result\":true"));

        File out = new File(ImageUtil.ROOT_PATH, "files/unzipped");
        File a = findFile(out, "a.txt");
        File b = findFile(out, "b.txt");
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(a.toPath()));
        assertArrayEquals("beta".getBytes(), Files.readAllBytes(b.toPath()));
        assertEquals("sub", b.getParentFile().getName());

        assertTrue(call("UNZIP_FILE", "{\"source_path\":\"files/none.zip\",\"source_path_type\":\"internal\","
                + "\"target_directory\":\"files/unzipped\",\"target_directory_type\":\"internal\",\"callback\":\"n\"}", "n")
                .contains("\"result\":false"));
    }

    @Test
    public void authLogsInAtTheServerAndAnswersTheLegacyMessage() throws Exception {
        server.addUser("kim", "pw1", false);
        String auth = "\"read_timeout\":5000,\"progress\":false,\"legacy_trcode\":\"LG01\",\"legacy_message\":{},";
        String ok = call("AUTH", "{" + auth + "\"auth_info\":{\"user_id\":\"kim\",\"password\":\"pw1\"},\"callback\":\"in\"}", "in");
        assertTrue(ok, ok.contains("\"user_id\":\"kim\"") && ok.contains("\"legacy_trcode\":\"LG01\""));
        assertTrue(server.requests().contains("LOGIN"));

        String wrong = call("AUTH", "{" + auth + "\"auth_info\":{\"user_id\":\"kim\",\"password\":\"x\"},\"callback\":\"bad\"}", "bad");
        assertTrue(wrong, wrong.contains("아이디 또는 비밀번호가 올바르지 않습니다."));
        assertTrue(call("AUTH", "{\"callback\":\"nt\"}", "nt").contains("timeout not found"));
    }

    @Test
    public void authWithoutAuthInfoAnswersResultFalse() throws Exception {
        String none = call("AUTH", "{\"read_timeout\":5000,\"progress\":false,\"callback\":\"na\"}", "na");
        assertTrue(none, none.contains("\"result\":false"));
    }

    @Test
    public void autoLoginStoresReadsAndClears() throws Exception {
        assertTrue(call("AUTOLOGIN_SET", "{\"userid\":\"kim\",\"password\":\"pw\",\"enabled\":true,"
                + "\"message\":{\"m\":1},\"callback\":\"set\"}", "set").contains("\"result\":true"));
        String got = call("AUTOLOGIN_GET", "{\"callback\":\"get\"}", "get");
        assertTrue(got, got.contains("\"userid\":\"kim\"") && got.contains("\"password\":\"pw\"")
                && got.contains("\"enabled\":true") && got.contains("\"message\":{\"m\":1}"));

        // a new password alone replaces the stored one
        call("AUTOLOGIN_SET", "{\"password\":\"pw2\",\"enabled\":true,\"callback\":\"set2\"}", "set2");
        assertTrue(call("AUTOLOGIN_GET", "{\"callback\":\"get1\"}", "get1").contains("\"password\":\"pw2\""));

        assertTrue(call("AUTOLOGIN_INIT", "{\"callback\":\"init\"}", "init").contains("\"result\":true"));
        // nothing stored: no message
        String empty = call("AUTOLOGIN_GET", "{\"callback\":\"get2\"}", "get2");
        assertTrue(empty, empty.contains("\"enabled\":false") && !empty.contains("\"message\""));
    }

    @Test
    public void biometricAnswersWhatTheDeviceCanDo() throws Exception {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        String none = call("AUTH_BIO_INIT", "{\"callback\":\"none\"}", "none");
        assertTrue(none, none.contains("BIOMETRIC_ERROR_NO_HARDWARE"));
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.hardware.biometrics.BiometricManager.class)))
                .setCanAuthenticate(true);
        assertTrue(call("AUTH_BIO_INIT", "{\"callback\":\"bi\"}", "bi").contains("\"result\":true"));
    }

    @Test
    public void uploadPostsTheFilesToTheServer() throws Exception {
        File f = new File(ImageUtil.ROOT_PATH, "files/up.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "upload me".getBytes());
        String up = call("FILE_UPLOAD", "{\"list\":[{\"file_name\":\"doc\",\"source_path\":\"files/up.txt\","
                + "\"source_path_type\":\"internal\"}],\"callback\":\"up\"}", "up");
        assertTrue(up, up.contains("\"result\":true") && up.contains("\"size\":9"));
        assertArrayEquals("upload me".getBytes(), server.uploads().get("doc"));

        server.stop();
        assertTrue(call("FILE_UPLOAD", "{\"list\":[],\"callback\":\"down\"}", "down").contains("\"result\":false"));
    }

    private static File findFile(File dir, String name) {
        File[] list = dir.listFiles();
        for (File f : list == null ? new File[0] : list) {
            if (f.getName().equals(name)) {
                return f;
            }
            File found = f.isDirectory() ? findFile(f, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
