package com.pririra.service.callquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;

import com.pririra.launcher.LauncherServiceType;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.network.dto.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.glue.ServiceCallback;

import java.time.Duration;

/** CallQuestService given the service list of a SERVICE answer, the way ServiceCallback gives it. */
@RunWith(RobolectricTestRunner.class)
public class CallQuestServiceTest {

    @Test
    public void serviceListOfTheAnswerStopsAtTheErrorResultBeforeItIsScheduled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallQuestPayloadHolder.getInstance().setPayloadData(new CallQuestPayloadData());
        LauncherNetworkInterface network = LauncherNetworkInterface.getInstance();
        network.init2(app, LauncherServiceType.SERVICE);

        // every JSON key of the answer is the same hidden string: one service whose fields all hold the URL
        JSONObject answer = new JSONObject().put("", new JSONArray().put(new JSONObject().put("", "http://127.0.0.1:18082/vl")));
        ServerResponse response = new ServerResponse(answer);
        assertEquals(1, response.getEntries().size());

        new ServiceCallback(network).onConnectionResult(response, "0000");

        // nothing is scheduled: the result code never equals the hidden success code, so the list
        // is not applied and "" comes back, and the error result for "" looks its message up by a
        // hidden resource name (id 0) and throws, which ServiceCallback catches before scheduleShow
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals("", LauncherNetworkInterface.processServiceResult(network, new CallQuestService(app, null), response, "0000"));
        assertThrows(Resources.NotFoundException.class, () -> LauncherNetworkInterface.notifyError(network, ""));
    }
}
