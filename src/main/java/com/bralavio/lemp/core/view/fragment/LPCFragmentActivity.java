/*
 * Runs a stack of LPCFragment screens inside one activity and keeps the shared static LPCInit.list
 * in step with fragment transactions, the last element being the visible screen. openView hides
 * the top and adds a new fragment, while backPressed, closeView and both moveView methods remove
 * fragments from the top and reveal the one below. logout and restart clear the stack, and
 * closeView and the moveView methods hand the revealed fragment a callback. onNewIntent turns
 * extras on a redelivered intent into a session-timeout dialog, kill, restart or logout. terminate
 * clears manager storage, notifies MDM when enabled and ends the process.
 */
package com.bralavio.lemp.core.view.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.application.SwipeWatcherService;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.mdm.MdmUtil;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.util.session.ActivityObserver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LPCFragmentActivity extends FragmentActivity {

    /**
     * Set only in onStart when USE_MDM is on and null otherwise, which is why onBackPressed checks
     * it before stopping the service.
     */
    private Intent watcherIntent;

    /**
     * Removes every fragment above the bottom one and shows the bottom one; with four entries,
     * indexes 3, 2 and 1 go and index 0 stays. An empty list throws on get(-1).
     */
    private void logout() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        while (1 < LPCInit.list.size()) {
            ft.remove(LPCInit.list.get(LPCInit.list.size() - 1));
            LPCInit.list.remove(LPCInit.list.size() - 1);
        }
        ft.show(LPCInit.list.get(LPCInit.list.size() - 1));
        ft.commit();

    }

    /**
     * Unlike logout, the loop condition is 1 <= size, so even the bottom fragment is removed
     * before a fresh launcher fragment is built. The contents mode setting must parse as an int or
     * parseInt throws.
     */
    private void restart() {
        LPCManager.getInstance().clearMStorage();
        ImageWrapper.setMode(Integer.parseInt(LPCManager.getInstance()
                .getSetting().getContentsMode()));
        Logger.setDefaultLogLevel();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        while (1 <= LPCInit.list.size()) {
            ft.remove(LPCInit.list.get(LPCInit.list.size() - 1));
            LPCInit.list.remove(LPCInit.list.size() - 1);
        }

        LPCFragment fragment = null;
        try {
            fragment = (LPCFragment) LPCInit.LAUNCHER_FRAGMENT.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // onNewIntent calls setIntent before restart, so these external extras come from the
        // intent that asked for the restart.
        Intent intent = getIntent();

        Bundle arguments = new Bundle();
        arguments.putString("orientation", "portrait");
        arguments.putString("page_name", "index");
        arguments.putString("callback", "onReady");
        arguments.putString("data", "");
        arguments.putString("dataKey", "");
        arguments.putString("external_callback", intent.getStringExtra("external_callback"));
        arguments.putString("external_data", intent.getStringExtra("external_data"));
        fragment.setArguments(arguments);
        ft.add(RUtil.getIdR(this, "content_frame"), fragment, "center");
        ft.commit();
        // Added to the list after the commit, so the new launcher fragment is the only entry.
        LPCInit.list.add(fragment);
    }

    /**
     * With more than one entry the top fragment is removed and the one below is shown and
     * registered with LPCManager. The size - 2 lookups must run before list.remove, or they would
     * point one slot lower. With a single entry the app terminates instead.
     */
    public void backPressed(){
        if (1 < LPCInit.list.size()) {
            FragmentTransaction activity = getSupportFragmentManager().beginTransaction();
            activity.remove(LPCInit.list.get(LPCInit.list.size() - 1)).show(LPCInit.list.get(LPCInit.list.size() - 2)).commit();
            LPCManager.getInstance().setFragment(LPCInit.list.get(LPCInit.list.size() - 2));
            LPCManager.getInstance().setFWebView(LPCInit.list.get(LPCInit.list.size() - 2).fWebView);

            LPCInit.list.get(LPCInit.list.size() - 2).showFragment();
            LPCInit.list.remove(LPCInit.list.size() - 1);
        } else {
            terminate();
            LPCInit.list.remove(LPCInit.list.size() - 1);
        }
    }


    /**
     * callback defaults to an empty string, and message becomes the string form of the nested
     * "message" object. A "message" that is not an object throws JSONException, which is caught
     * and closes nothing.
     */
    public void closeView(JSONObject info) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        try {
            String callback = info.has("callback") ? info.getString("callback") : "";
            String message = "";
            if (info.has("message"))
                message = info.getJSONObject("message").toString();

            if (1 < LPCInit.list.size()) {
                ft.remove(LPCInit.list.get(LPCInit.list.size() - 1)).show(LPCInit.list.get(LPCInit.list.size() - 2)).commit();
                LPCManager.getInstance().setFragment(LPCInit.list.get(LPCInit.list.size() - 2));
                LPCManager.getInstance().setFWebView(LPCInit.list.get(LPCInit.list.size() - 2).fWebView);

                // The callback goes to the fragment below before the pop. After the removal that
                // same fragment is at size - 1, so the following showFragment targets it.
                LPCInit.list.get(LPCInit.list.size() - 2).setCallback(callback, message);
                LPCInit.list.remove(LPCInit.list.size() - 1);
                LPCInit.list.get(LPCInit.list.size() - 1).showFragment();
            } else if(AppConfig.USE_SINGLE_WEBVIEW) {
                Logger.d("LPCFragmentActivity", "USE_SINGLE_WEBVIEW goback");
                // Posted to the web view, so its history is checked and changed on that view's
                // thread. Going back stays inside the current page history, and only an empty
                // history ends the app.
                LPCManager.getInstance().getFWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        if(LPCManager.getInstance().getFWebView().canGoBack()) {
                            LPCManager.getInstance().getFWebView().goBack();
                            LPCManager.getInstance().getFragment().showFragment();
                            LPCManager.getInstance().getFragment().onHiddenChanged(false);
                        } else {
                            terminate();
                            LPCInit.list.remove(LPCInit.list.size() - 1);
                        }
                    }
                });

            } else {
                Logger.d("LPCFragmentActivity", "USE_NORMAL_WEBVIEW");
                terminate();
                LPCInit.list.remove(LPCInit.list.size() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands touch events to the fragment currently on top of the stack.
     */
    public boolean dispatchTouchEvent(Window.Callback cb, MotionEvent event) {
        return LPCInit.list.get(LPCInit.list.size() - 1).dispatchTouchEvent(cb, event);
    }

    /**
     * Only the magnitude of number counts. With 5 entries and number -2, size becomes 3, indexes 4
     * and 3 are removed and index 2 is shown. A number of 0 removes nothing and re-shows the top.
     */
    public void moveView(int number, String callback, String message) {
        int size;
        Logger.d("LPCFragmentActivity", "moveView() called, current fragment size = " + LPCInit.list.size());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // When the request reaches or passes the stack height, for example 3 with 3 entries, only
        // the first fragment is kept.
        if (LPCInit.list.size() <= Math.abs(number)) {
            while (1 < LPCInit.list.size()) {
                ft.remove(LPCInit.list.get(LPCInit.list.size() - 1));
                LPCInit.list.remove(LPCInit.list.size() - 1);
            }
            ft.show(LPCInit.list.get(0));
            ft.commit();
            LPCInit.list.get(0).setCallback(callback, message);
            Logger.d("LPCFragmentActivity", "moveView() called, the first fragment will be shown, because of your request number is bigger than the current fragment size.");
            LPCInit.list.get(0).showFragment();
        } else {
            size = LPCInit.list.size() - Math.abs(number);
            while (size < LPCInit.list.size()) {
                ft.remove(LPCInit.list.get(LPCInit.list.size() - 1));
                LPCInit.list.remove(LPCInit.list.size() - 1);
            }
            ft.show(LPCInit.list.get(size - 1));
            ft.commit();
            LPCInit.list.get(LPCInit.list.size() - 1).setCallback(callback, message);
            Logger.d("LPCFragmentActivity", "moveView() called, the current fragment size is changed to = " + LPCInit.list.size() + "by your request.");
            LPCInit.list.get(size - 1).showFragment();
        }
    }

    /**
     * Stops the MDM watcher service and leaves the rest of back handling to the top fragment's own
     * backPressed.
     */
    @Override
    public void onBackPressed() {
        if (watcherIntent != null) {
            stopService(watcherIntent);
        }
        LPCInit.list.get(LPCInit.list.size() - 1).backPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as in restart, read this
        // intent's extras.
        setIntent(intent);

        // A session timeout takes priority over kill_type. The dialog cannot be cancelled, and its
        // only button ends the app.
        if (intent.getBooleanExtra("session_timeout", false)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            if (ActivityObserver.getTITLE().length() > 0) {
                alert.setTitle(ActivityObserver.getTITLE());
            }

            alert.setMessage(ActivityObserver.getMESSAGE(this));
            alert.setCancelable(false);
			
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    terminate();
                }
            }).create().show();
        } else if (intent.getStringExtra("kill_type") != null) {
            if (intent.getStringExtra("kill_type").equals("kill")) {
                terminate();
            } else if(intent.getStringExtra("kill_type").equals("restart")){
            	restart();
            } else if(intent.getStringExtra("kill_type").equals("refresh")){
                // refresh: no action
            } else if(intent.getStringExtra("kill_type").equals("logout")){
                logout();
            }
        }
    }

    /**
     * The session is checked on every start. On API 26 and above, startForegroundService is used
     * because plain service starts from the background are restricted there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityObserver.sessionCheck(this);
        if (LPCInit.USE_MDM) {
            watcherIntent = new Intent(this, SwipeWatcherService.class);
            if(Build.VERSION.SDK_INT >= 26) {
                startForegroundService(watcherIntent);
            } else {
                startService(watcherIntent);
            }
            MdmUtil.getInstance(this).checkMdmAgentForLatest();
        }
    }

    /**
     * Trims at most one entry per call. If the number of entries below the top exceeds
     * MAX_ACTIVITY_STACK_SIZE, the entry directly above the first home fragment is removed. With a
     * limit of 5 and 7 entries, stackSize 6 triggers it, and if index 0 is home then index 1 goes.
     */
    public void openView(LPCFragment fragment, JSONObject info) {
        int stackSize;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        stackSize = LPCInit.list.size() - 1;

        if (AppConfig.MAX_ACTIVITY_STACK_SIZE < stackSize) {
            for (int i = 0; i < stackSize; i++) {
                if (LPCInit.list.get(i).isHomeFragment) {
                    ft.remove(LPCInit.list.get(i + 1));
                    LPCInit.list.remove(i + 1);
                    break;
                }
            }
        }

        ft.hide(LPCInit.list.get(LPCInit.list.size() - 1));

        stackSize = LPCInit.list.size();

        // Tagged with its new index as a string. commitAllowingStateLoss keeps the commit from
        // throwing when the activity state has already been saved.
        ft.add(RUtil.getIdR(this, "content_frame"), fragment, Integer.toString(stackSize));
        ft.commitAllowingStateLoss();
        LPCInit.list.add(fragment);
    }

    /**
     * Below API 8 the package is restarted directly. Otherwise a thread finds this app's process
     * and calls restartPackage once its importance is background or lower, yielding until then.
     */
    public void requestKillProcess(final Activity activity) {
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(activity.getPackageName());
        } else {
            Thread killer = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    final String pkgName = activity.getApplicationInfo().processName;
                    // keeps polling until the process is killed
                    while (true) {
                        final List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                        for (final ActivityManager.RunningAppProcessInfo proc : procList) {
                            if (proc.processName.equals(pkgName)) {
                                if (proc.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                    am.restartPackage(activity.getPackageName());
                                } else {
                                    Thread.yield();
                                }
                                break;
                            }
                        }
                    }
                }
            }, "Process Killer");
            killer.start();
        }
    }

    /**
     * Only clears manager storage. It neither finishes the activity nor kills the process.
     */
    public void terminate(boolean withoutExit) {
        LPCManager.getInstance().clearMStorage();
    }

    /**
     * The order is MDM exit message and watcher stop, storage clear, killer thread start, finish,
     * and then killing this process outright, which also ends the polling thread.
     */
    public void terminate() {
        Logger.d("LPCFragment Activity", "terminate exit");

        if(LPCInit.USE_MDM) {
            MdmUtil.getInstance(getBaseContext()).sendExitMsg();
            stopService(watcherIntent);
        }

        LPCManager.getInstance().clearMStorage();

        requestKillProcess(this);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Searches from the top down, so the nearest matching page wins. idx is the match's 1-based
     * position. moveTo and fragment are only used to build the error report.
     */
    public void moveView(String moveTo, JSONObject fragment, String pageName, String callbackName, String callbackParam){
        int size = LPCInit.list.size();

        int idx = -1;
        for(int i=size; i>0; i--){
            if(pageName.equals(LPCInit.list.get(i-1).pageName)){
                idx = i;
                break;
            }
        }

        // For pages [index, a, b, c] and pageName "a", idx is 2, so c and b are removed and a is
        // shown. A match on the top entry removes nothing.
        if(idx > -1) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            while(idx < LPCInit.list.size()){
                ft.remove(LPCInit.list.get(LPCInit.list.size() - 1));
                LPCInit.list.remove(LPCInit.list.size() - 1);
            }
            ft.show(LPCInit.list.get(idx-1));
            ft.commit();
            LPCInit.list.get(LPCInit.list.size() - 1).setCallback(callbackName, callbackParam);
            LPCInit.list.get(idx-1).showFragment();
        } else {
            // When no page matches, the stack is left as is and an error callback reports the
            // service name, the request and the reason.
            JSONObject error_json = new JSONObject();
            try {
                error_json.put("service_name", moveTo);
                error_json.put("param", fragment);
                error_json.put("error_message", "page name not found");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LPCManager.getInstance().sendCallback("error", moveTo, error_json);
        }
    }

}
