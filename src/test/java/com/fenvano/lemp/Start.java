package com.fenvano.lemp;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command (README "Start"): runs the app under its host, Robolectric.
 * {@code Start} starts the app, runs its start chain against the stand-in servers and prints the
 * screen; {@code Start <plug-in id> '<json param>'} then sends that request as the page does and
 * prints the answer. The work happens in StartHost, which Robolectric runs in its sandbox.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("start.plugin", args[0]);
            System.setProperty("start.param", args.length > 1 ? args[1] : "{}");
        }
        Result result = new JUnitCore().run(StartHost.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
