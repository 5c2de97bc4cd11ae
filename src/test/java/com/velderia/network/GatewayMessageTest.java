package com.velderia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velderia.cellfiegw.GatewayListener;
import com.velderia.cellfiegw.dukpt.Ipek;
import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The DUKPT IPEK message of the pay gateway: request JSON, answer mapping and transport failures. */
public class GatewayMessageTest {

    @Test
    public void ipekMessageGoesToTheDukptPathAndItsAnswerIsMapped() {
        PayData.Info.termName = "term-1";
        String[] sent = new String[1];
        String[][] path = new String[1][];
        Ipek ipek = new Ipek(false) {
            @Override
            public String postMessage(String message, String[] p) {
                sent[0] = message;
                path[0] = p;
                // the gateway's answer for this request
                return "{\"outResultCode\":\"C405\",\"outDukptRespCode\":7,\"outDukptRespMsg\":\"retry\",\"outEnc\":\"0A1B\"}";
            }
        };
        Ipek.InData in = new Ipek.InData();
        in.setInCatID("cat-1");
        in.setInKsn("FFFF");
        Ipek.OutData out = new Ipek.OutData();
        ipek.sendMessage(in, out);

        JsonObject json = JsonParser.parseString(sent[0]).getAsJsonObject();
        assertEquals("cat-1", json.get("inCatID").getAsString());
        assertEquals("term-1", json.get("inTermName").getAsString());
        assertTrue("nulls are sent too", json.get("inEnc").isJsonNull());
        assertEquals("https://testpaygw.example:8701/dukpt/ipek", ipek.makeURL(path[0]).toString());
        ipek.sam = true;
        ipek.setURL(true);
        assertEquals("https://paygw.example:8401/dukpt/ipek", ipek.makeURL(path[0]).toString());

        assertEquals(HostMessage.C405, out.getOutResultCode());
        assertEquals(7, out.getOutDukptRespCode());
        assertEquals("retry", out.getOutDukptRespMsg());
        assertArrayEquals("0A1B".getBytes(StandardCharsets.UTF_8), out.getOutEnc());
    }

    @Test
    public void noAnswerGivesC199AndAFailedAsyncCallC405() throws Exception {
        // nothing listens on the loopback at the gateway's port
        Ipek ipek = new Ipek(false);
        ipek.host = "127.0.0.1";
        Ipek.OutData out = new Ipek.OutData();
        ipek.sendMessage(new Ipek.InData(), out);
        assertEquals(HostMessage.C199, out.getOutResultCode());

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<HostMessage> failure = new AtomicReference<>();
        ipek.listener = new GatewayListener() {
            public void onFailure(HostMessage code) { failure.set(code); done.countDown(); }
            public void msgResponse(Object response) { done.countDown(); }
        };
        ipek.postMessage("{}", new String[]{"dukpt", "ipek"}, Ipek.OutData.class);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(HostMessage.C405, failure.get());
    }
}
