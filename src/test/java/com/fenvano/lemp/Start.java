package com.fenvano.lemp;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command (README "Start"): runs the app under its host, Robolectric.
 * {@code Start} starts the app, runs its start chain against the stand-in servers and prints the
 * screen; {@code Start <plug-in id> '<json param>' ...} then sends each request in turn as the page
 * does and prints its answer. The work happens in StartHost, which Robolectric runs in its sandbox.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        for (int i = 0; i < args.length; i += 2) {
            System.setProperty("start.plugin." + i / 2, args[i]);
            System.setProperty("start.param." + i / 2, i + 1 < args.length ? args[i + 1] : "{}");
        }
        Result result = new JUnitCore().run(StartHost.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
