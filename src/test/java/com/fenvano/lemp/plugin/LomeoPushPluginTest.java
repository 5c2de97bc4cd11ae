package com.fenvano.lemp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.view.deviceregist.DeviceRegistActivity;
import com.velsavio.ldcc.wave.PushTests;
import com.velsavio.ldcc.wave.standin.PushServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LomeoPushPluginTest {

    private PushServerStandIn server;
    private String buildMode;

    @Before
    public void setUp() throws Exception {
        server = PushTests.reset();
        Robolectric.setupActivity(DeviceRegistActivity.class);
        buildMode = LPCInit.BUILD_MODE;
    }

    @After
    public void tearDown() {
        LPCInit.BUILD_MODE = buildMode;
    }

    /** Runs the request through lemp_interfaces.xml the way the app's native callers do. */
    private JSONObject call(String id, String callback, String param) throws Exception {
        JSONObject request = new JSONObject("{\"id\":\"" + id + "\",\"param\":{\"callback\":\"" + callback + "\"" + param + "}}");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        LPCManager.getInstance().executeInterfaceFromID(id, request, (type, name, result) -> {
            if (callback.equals(name)) {
                answer.set(result);
            }
        });
        PushTests.await(() -> answer.get() != null);
        return answer.get();
    }

    private String startPush(String callback) throws Exception {
        return call("START_PUSH", callback, ",\"serverUrl\":\"" + PushTests.SERVER_URL + "\",\"custNo\":\"C100\",\"agentId\":\"agent1\"")
                .getString("resultCode");
    }

    @Test
    public void startPushRegistersWithTheTokenAndStopPushRemovesIt() throws Exception {
        PushTests.service().onNewToken("token-1");

        assertEquals("2", startPush("started"));
        String uuid = call("CREATE_UUID", "uuid", "").getString("UUID");
        JSONObject device = server.device(uuid);
        assertEquals("token-1", device.getString("fcm_token"));
        assertEquals("C100", device.getString("cust_no"));
        assertEquals("com.fenvano.lemp.malcs", device.getString("package_nm"));
        assertEquals(48, uuid.length());

        assertEquals("C100", call("GET_CUST_NO", "custNo", "").getString("custNo"));
        // GET_UUID / GET_REGIST_INFO answer the saved agent id under "UUID"
        assertEquals("agent1", call("GET_REGIST_INFO", "info", "").getString("UUID"));

        JSONObject stopped = call("STOP_PUSH", "stopped", "");
        assertTrue(stopped.getBoolean("result"));
        assertNull(server.device(uuid));
        assertFalse(call("STOP_PUSH", "stoppedAgain", "").getBoolean("result"));
    }

    @Test
    public void startPushWithoutCustNoAnswersInvalidInput() throws Exception {
        assertEquals("9999", call("START_PUSH", "started", ",\"serverUrl\":\"" + PushTests.SERVER_URL + "\",\"agentId\":\"agent1\"")
                .getString("resultCode"));
    }

    @Test
    public void devBuildLooksUpTheDevPackageAndRegistersNothing() throws Exception {
        LPCInit.BUILD_MODE = "dev";
        assertEquals("-1", startPush("started"));
        assertFalse(call("GET_UUID", "uuid", "").getBoolean("result"));
    }
}
