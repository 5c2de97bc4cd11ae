/*
 * STAND-IN for the OM SDK partner build (IAB Open Measurement, package com.iab.omid.library.cjnet),
 * which Maven Central does not serve. Only the members com.fenravan.sdk calls, with the OMID
 * signatures; no measurement script runs. The session keeps its state and an event log.
 */
package com.iab.omid.library.cjnet.adsession;

import android.view.View;

import com.iab.omid.library.cjnet.Omid;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** Every call made on this session and its AdEvents/MediaEvents, in order. */
    public final List<String> events = new ArrayList<>();
    public View adView;
    public boolean started;
    public boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null) throw new IllegalArgumentException("AdSessionConfiguration is null");
        if (context == null) throw new IllegalArgumentException("AdSessionContext is null");
        return new AdSession(configuration, context);
    }

    public void start() {
        if (started) return;
        started = true;
        events.add("start");
    }

    public void registerAdView(View view) {
        if (view == null) throw new IllegalArgumentException("AdView is null");
        if (finished) return;
        adView = view;
    }

    public void error(ErrorType errorType, String message) {
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add("error " + errorType + " " + message);
    }

    public void finish() {
        if (finished) return;
        finished = true;
        adView = null;
        events.add("finish");
    }

    /** Records one event; OMID refuses events before start or after finish. */
    public void record(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }
}
