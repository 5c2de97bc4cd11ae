/*
 * Handles the session-timeout broadcast that ActivityObserver schedules through AlarmManager. When
 * activities are still on ActivityStack and no logout has run yet, it clears the shared IS_LOGOUT
 * flag and opens the launcher activity with logout extras. When the stack is empty, it instead
 * starts a thread that restarts the app's package once its process is in the background.
 */
package com.bralavio.lemp.core.util.session;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ui.ActivityStack;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.util.log.Logger;

import java.util.Iterator;
import java.util.List;

public class SessionTimeoutReceiver extends BroadcastReceiver {
    /**
     * Below SDK 8 the package is restarted at once; otherwise a thread polls the running processes
     * and restarts the package when this app's process is at background importance or lower.
     */
    public void requestKillProcess2(final Context context) {
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(context.getPackageName());
        } else {
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    String myProcessName = context.getApplicationInfo().processName;
                    // This loop has no exit condition, so the thread keeps polling for as long as
                    // the process lives.
                    while (true) {
                        List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();
                        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
                        while (i.hasNext()) {
                            ActivityManager.RunningAppProcessInfo inf = (i.next());
                            // Only this app's own process entry matters; both branches leave the
                            // inner loop after it, so each pass checks it once.
                            if (inf.processName.equals(myProcessName)) {
                                // Larger importance values mean less important, so this holds for
                                // background and anything less important.
                                if (inf.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                    activityManager.restartPackage(context.getPackageName());
                                } else {
                                    Thread.yield();
                                    break;
                                }

                                break;
                            }
                        }

                    }
                }
            }, "Process Killer");

            t.start();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionTimeout = context.getPackageName() + ".SessionTimeout";
        // Matches the action ActivityObserver sets, which is the package name plus
        // .SessionTimeout; other actions are ignored.
        if (intent.getAction().equals(sessionTimeout)) {
            try {
                Logger.d("AlarmReceiver:", "SessionTimeoutReceiver " + sessionTimeout);

                // LPCActivity.onCreate pushes onto ActivityStack and onDestroy removes, so a size
                // of zero means none of those activities is alive.
                if (ActivityStack.getActivities().size() > 0) {
                    if (ActivityObserver.IS_LOGOUT) {
                        // Cleared first so the timer's own logout, or another broadcast, does not
                        // start the launcher again.
                        ActivityObserver.IS_LOGOUT = false;

                        final Class activity = LPCInit.LAUNCHER_ACTIVITY;
                        Intent intentt = new Intent(context, activity);
                        intentt.putExtra("Logout", true);

                        intentt.putExtra("session_timeout", true); //자동 로그아웃 구분자

                        // NEW_TASK is required because a receiver's Context is not an Activity.
                        intentt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentt);
                    }
                } else {
                    Logger.d("AlarmReceiver:", "SessionTimeoutReceiver requestKillProcess() ");
                    requestKillProcess2(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
