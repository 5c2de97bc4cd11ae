package com.fenvano.lemp;

import com.bralavio.lemp.core.RunningApp;

import org.json.JSONObject;
import org.json.JSONTokener;

import org.robolectric.annotation.Config;

/**
 * Base of the tests that run the app's jobs from a page: RunningApp's started app with the device
 * shadows the app's plug-ins need, and the answer's message object.
 */
@Config(shadows = {DeviceShadows.MediaScanner.class, DeviceShadows.PlayLocation.class},
        instrumentedPackages = DeviceShadows.PLAY_LOCATION)
public abstract class RunningAppTest extends RunningApp {

    /** The "message" object of an answer script. */
    protected static JSONObject message(String script) throws Exception {
        int start = script.indexOf("{message:") + "{message:".length();
        return (JSONObject) new JSONTokener(script.substring(start)).nextValue();
    }
}
