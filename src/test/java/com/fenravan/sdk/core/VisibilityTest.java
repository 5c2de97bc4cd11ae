package com.fenravan.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The trackers on an ad view laid out in an activity, partly cut off by a 100x100 parent. */
@RunWith(RobolectricTestRunner.class)
public class VisibilityTest {

    final List<String> heard = new ArrayList<>();
    final VisibilityCallback callback = new VisibilityCallback() {
        public void visible(int percent) { heard.add("visible " + percent); }
        public void hide() { heard.add("hide"); }
        public void impression() { heard.add("impression"); }
        public void percent(int percent) { heard.add("percent " + percent); }
    };

    /** A view of height viewHeight in a 100x100 parent, so 100 * 100 / viewHeight percent shows. */
    static View adView(Activity activity, int viewHeight) {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        View view = new View(activity);
        parent.addView(view, new FrameLayout.LayoutParams(100, viewHeight));
        root.addView(parent, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void halfShownViewGetsItsImpressionAfterTheLoadingTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewabilityTracker tracker = new ViewabilityTracker(activity);
        tracker.mListener = callback;
        tracker.requestCheck(adView(activity, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), heard);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("visible 50", "impression"), heard);
    }

    @Test
    public void hidingDuringTheImpressionDelayCancelsTheImpression() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = adView(activity, 200);
        ViewabilityTracker tracker = new ViewabilityTracker(activity);
        tracker.mListener = callback;
        tracker.loadingTime = 0;
        tracker.requestCheck(view);
        view.setVisibility(View.INVISIBLE);
        tracker.checkVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("visible 50", "hide"), heard);
    }

    @Test
    public void lessThanHalfShownGetsNoImpressionAndHidingIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = adView(activity, 300);
        ViewabilityTracker tracker = new ViewabilityTracker(activity);
        tracker.mListener = callback;
        tracker.loadingTime = 0;
        tracker.requestCheck(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("visible 33"), heard);

        heard.clear();
        ViewVisibilityChecker checker = new ViewVisibilityChecker(activity);
        checker.visibilityCallback = callback;
        checker.request(view);
        view.setVisibility(View.INVISIBLE);
        checker.checkVisibility();
        checker.checkVisibility();
        assertEquals(Arrays.asList("visible 33", "percent 33", "hide", "percent 0"), heard);
    }
}
