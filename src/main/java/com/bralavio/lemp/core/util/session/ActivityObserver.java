/*
 * Tracks user inactivity across activities and logs the user out after TIMEOUT idle seconds.
 * sessionCheck wraps an activity's window callback so that touch, key and generic motion input
 * call setTimer. setTimer records the input time in lastCheckTime and, on first use, starts a
 * shared one-second daemon Timer. Each tick compares idle time with TIMEOUT: once it is past, an
 * immediate AlarmManager broadcast goes to SessionTimeoutReceiver, and one interval later the
 * timer is cancelled and, if IS_LOGOUT is still true, the flag is cleared and the launcher
 * activity is started with logout extras. All state is static or on the single observer instance,
 * so the timer acts on the last activity passed in.
 */
package com.bralavio.lemp.core.util.session;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.fragment.LPCFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityObserver {
    /**
     * Null until it is set or until getMESSAGE(Context) loads it from resources; setting it back
     * to null makes that method load it again.
     */
    public static String MESSAGE = null;
    public static String TITLE = "";

    private static ActivityObserver observer = new ActivityObserver();

    /**
     * Created lazily by setTimer and set back to null when the task cancels it, so at most one
     * check timer runs through this class at a time.
     */
    private static Timer timer;
    /**
     * Wall-clock millis of the latest input seen by setTimer; the timer thread reads it to compute
     * idle time.
     */
    private static long lastCheckTime;

    /**
     * Request code for the timeout broadcast; reusing it with an equal intent yields the same
     * PendingIntent, so a later alarm replaces an earlier one instead of adding another.
     */
    private static int ID_ALARM_SESSION_TIMEOUT = 551245;
    /**
     * Idle limit in seconds (1800 is 30 minutes); 0 keeps setTimer from starting the timer, and
     * only values above 0 send the alarm or log out.
     */
    public static int TIMEOUT = 1800;
    /**
     * Shared with SessionTimeoutReceiver: whichever path logs out first clears it, so the launcher
     * is started once until the flag is set true again.
     */
    public static boolean IS_LOGOUT = true;
    private static String TAG = "ActivityObserver";
    /**
     * Read once when the class loads, so a later change to LPCInit.LAUNCHER_ACTIVITY is not seen
     * here.
     */
    private static final Class activity = LPCInit.LAUNCHER_ACTIVITY;

    private int CHECK_INTERVAL = 1; //in seconds

    /**
     * The activity the timer task uses for alarms, toasts and launching; it is nulled after a
     * logout launch, so the task does nothing until setTimer stores an activity again.
     */
    private Activity savedContext;

    private ActivityObserver() {
    }

    public static String getMESSAGE() {
        return MESSAGE;
    }

    public static String getTITLE() {
        return TITLE;
    }

    public static int getTime() {
        return TIMEOUT;
    }

    public static void resetTimer(Activity contexts) {
        observer.setTimer(contexts);
    }

    /**
     * Expects an LPCFragmentActivity; any other Activity fails the cast with ClassCastException.
     * Starts the idle clock first, then replaces the window callback so that input keeps the clock
     * fresh.
     */
    public static void sessionCheck(final Activity contexts) {
        final LPCFragmentActivity fragmentActivity = (LPCFragmentActivity) contexts;
        observer.setTimer(contexts);
        observer.savedContext = contexts;


        // Kept so the wrapper can forward what the window delivers; without it menus, focus and
        // input would stop reaching the activity.
        final Window.Callback originalCallback = contexts.getWindow().getCallback();
        contexts.getWindow().setCallback(new Window.Callback() {
            // Key shortcuts, accessibility and trackball events are forwarded without touching the
            // timer; only generic motion, key and touch events count as activity.
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return originalCallback.dispatchKeyShortcutEvent(event);
            }

            public boolean dispatchGenericMotionEvent(MotionEvent ev) {
                observer.setTimer(contexts);
                return originalCallback.dispatchGenericMotionEvent(ev);
            }

            public boolean dispatchKeyEvent(KeyEvent event) {
                observer.setTimer(contexts);
                return originalCallback.dispatchKeyEvent(event);
            }

            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return originalCallback.dispatchPopulateAccessibilityEvent(event);
            }

            // Touch goes through the fragment activity's own dispatch, which is handed the
            // original callback to forward to.
            public boolean dispatchTouchEvent(MotionEvent event) {
                resetTimer(contexts);
                return fragmentActivity.dispatchTouchEvent(originalCallback, event);
            }

            public boolean dispatchTrackballEvent(MotionEvent event) {
                return originalCallback.dispatchTrackballEvent(event);
            }

            // Action mode start and finish are not passed on to the original callback.
            public void onActionModeFinished(ActionMode mode) {
            }

            public void onActionModeStarted(ActionMode mode) {
            }

            public void onAttachedToWindow() {
                originalCallback.onAttachedToWindow();
            }

            public void onContentChanged() {
                originalCallback.onContentChanged();
            }

            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return originalCallback.onCreatePanelMenu(featureId, menu);
            }

            public View onCreatePanelView(int featureId) {
                return originalCallback.onCreatePanelView(featureId);
            }

            public void onDetachedFromWindow() {
                originalCallback.onDetachedFromWindow();
            }

            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return originalCallback.onMenuItemSelected(featureId, item);
            }

            public boolean onMenuOpened(int featureId, Menu menu) {
                return originalCallback.onMenuOpened(featureId, menu);
            }

            public void onPanelClosed(int featureId, Menu menu) {
                originalCallback.onPanelClosed(featureId, menu);
            }

            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return originalCallback.onPreparePanel(featureId, view, menu);
            }

            public boolean onSearchRequested() {
                return originalCallback.onSearchRequested();
            }

            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                originalCallback.onWindowAttributesChanged(attrs);
            }

            public void onWindowFocusChanged(boolean hasFocus) {
                originalCallback.onWindowFocusChanged(hasFocus);
            }

            // Returning null means this callback supplies no action mode of its own.
            @Override
            public ActionMode onWindowStartingActionMode(
                    android.view.ActionMode.Callback callback) {
                return null;
            }

            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return originalCallback.onSearchRequested(searchEvent);
            }

            @Override
            public ActionMode onWindowStartingActionMode(
                    android.view.ActionMode.Callback callback, int type) {
                return null;
            }
        });

    }

    public static void setMESSAGE(String message) {
        MESSAGE = message;
    }

    public static void setTITLE(String title) {
        TITLE = title;
    }

    public static void setTime(int time) {
        TIMEOUT = time;
    }

    /**
     * Refreshes the idle clock and lazily starts the check timer. The body is skipped only when
     * the same activity is passed and the clock reads earlier than lastCheckTime; any other call
     * stores the activity and, when TIMEOUT is not 0, stamps the time.
     */
    private void setTimer(final Activity contexts) {
        if (!(contexts == savedContext && System.currentTimeMillis() < lastCheckTime)) {
            savedContext = contexts;

            if (TIMEOUT != 0) {
                lastCheckTime = System.currentTimeMillis();

                // A running timer is left alone; new input only moves lastCheckTime, which the
                // existing task reads.
                if (timer == null) {
                    // 주기적인 검사 timer
                    timer = new Timer("Session Check Timer", true);
                    // Runs on the timer's daemon thread every CHECK_INTERVAL seconds after a first
                    // delay of the same length, which is why the UI work below is posted with
                    // runOnUiThread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (savedContext != null) {
                                // Example: TIMEOUT 1800 gives a limit of 1,800,000 ms. Once idle
                                // time passes it, each tick sets an RTC_WAKEUP alarm for the
                                // current time, which fires the receiver right away and replaces
                                // any earlier alarm.
                                if ((System.currentTimeMillis() - lastCheckTime) > (TIMEOUT * 1000) && TIMEOUT > 0) {
                                    Intent intent = new Intent(savedContext, SessionTimeoutReceiver.class);
                                    intent.setAction(savedContext.getPackageName() + ".SessionTimeout");

                                    PendingIntent pendingroundAlarmIntent = PendingIntent.getBroadcast(savedContext,
                                            ID_ALARM_SESSION_TIMEOUT, intent, PendingIntent.FLAG_IMMUTABLE);

                                    AlarmManager alarmManager = (AlarmManager) savedContext.getSystemService(Context.ALARM_SERVICE);
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                                            pendingroundAlarmIntent);
                                }

                                // One interval past the alarm point (1,801,000 ms for TIMEOUT
                                // 1800) the in-activity logout runs; with a negative TIMEOUT this
                                // test passes early and only stops the timer.
                                if ((System.currentTimeMillis() - lastCheckTime) > (TIMEOUT * 1000) + (CHECK_INTERVAL * 1000)) {
                                    // After cancel the timer cannot be rescheduled, so it is
                                    // dropped and the next input creates a new one.
                                    timer.cancel();
                                    timer = null;

                                    // Both focus branches run the same logout, and only the
                                    // focused one logs the time.
                                    if (savedContext.hasWindowFocus()) {

                                        // Clearing IS_LOGOUT before posting means the receiver's
                                        // broadcast, if it arrives later, does not launch a second
                                        // logout.
                                        if ((TIMEOUT > 0) && IS_LOGOUT) {
                                            // 세션 타임아웃 동작
                                            IS_LOGOUT = false;
                                            savedContext.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText
                                                            (savedContext, savedContext.getString
                                                                    (RUtil.getStringR(savedContext, "ao_txt_autoLogout")), Toast.LENGTH_LONG).show();
                                                    Intent intent = new Intent(savedContext, activity);
                                                    intent.putExtra("Logout", true);
                                                    intent.putExtra("session_timeout", true); //자동 로그아웃 구분자
                                                    // CLEAR_TOP with SINGLE_TOP reuses an existing
                                                    // launcher instance and finishes the activities
                                                    // above it, delivering the extras through
                                                    // onNewIntent instead of stacking a new copy.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    savedContext.startActivity(intent);
                                                    // Runs after the launch, so the timer task sees no
                                                    // activity until setTimer stores one again.
                                                    savedContext = null;
                                                }
                                            });
                                            Logger.i(TAG, String.valueOf(System.currentTimeMillis()));
                                        }

                                    } else {

                                        if ((TIMEOUT > 0) && IS_LOGOUT) {
                                            // 세션 타임아웃 동작

                                            IS_LOGOUT = false;
                                            savedContext.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText
                                                            (savedContext, savedContext.getString
                                                                    (RUtil.getStringR(savedContext, "ao_txt_autoLogout")), Toast.LENGTH_LONG).show();
                                                    Intent intent = new Intent(savedContext, activity);
                                                    intent.putExtra("Logout", true);
                                                    intent.putExtra("session_timeout", true); //자동 로그아웃 구분자
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    savedContext.startActivity(intent);
                                                    savedContext = null;
                                                }
                                            });

                                        }
                                    }
                                }
                            }
                        }
                    }, CHECK_INTERVAL * 1000, CHECK_INTERVAL * 1000);
                }
            }
        }
    }

    /**
     * Gets the message.
     *
     * @param context the context
     * @return the message
     */
    public static String getMESSAGE(Context context) {
        // Loads the resource string on first use; later calls return the cached value or whatever
        // setMESSAGE stored.
        if (MESSAGE == null) {
            MESSAGE = context.getString(RUtil.getStringR(context, "activity_session_timeout"));
        }
        return MESSAGE;
    }
}
