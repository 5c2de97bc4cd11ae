/*
 * Base activity for web-view screens that hosts an LPCWebView and drives the shared LPCManager.
 * onCreate builds two progress dialogs, starts the MDM agent check, calls the subclass's
 * onCreateContents and registers the activity on ActivityStack, and onDestroy removes it again.
 * URLs starting with ldcc are decoded and handed to the manager after it is bound to this
 * activity. onActivityResult returns file-chooser picks to the web view's callbacks, passes the
 * result to the plugin that asked for it, then signals onResume to the page's script. terminate
 * notifies MDM and ends the process.
 */
package com.bralavio.lemp.core.view.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.ui.ActivityStack;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.mdm.MdmUtil;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.webview.LPCWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The Class LPCActivity.
 */
public abstract class LPCActivity extends Activity {
    protected MdmUtil mdmUtil = null;
    private LPCPlugin runningTask;
    private LPCManager manager;
    /**
     * The web view.
     */
    public LPCWebView webView;
    /**
     * The count.
     */
    public int frameCount = 0, pageCount = 0;
    /**
     * The is home activity.
     */
    public boolean isHomeActivity = false;
    /**
     * The back action.
     */
    public boolean backAction = false;
    /**
     * Horizontal progress bar with a range of 0 to 100; progressDialog uses the same wait message
     * but has no range.
     */
    public ProgressDialog progressBar;
    public ProgressDialog progressDialog;

    public ProgressDialog getProgressBar() {
        return progressBar;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public abstract void setApp(JSONObject input);

    public abstract void callback(String id, String status, String msg);

    /**
     * Receives the window's original callback so the subclass can forward the touch itself.
     */
    public abstract boolean dispatchTouchEvent(Window.Callback callback, MotionEvent ev);

    /**
     * Case-sensitive prefix test; url must not be null.
     */
    public boolean isURLLdccProtocol(String url) {
        return url.startsWith("ldcc");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LPCActivity", "Activity onActivityResult: ");

        // Older chooser path: it reports a single Uri, or null when cancelled or when no data came
        // back, and then clears the callback so it is answered only once.
        if (requestCode == ActivityRequestCode.FILECHOOSER_RESULTCODE) {
            LPCManager instance = LPCManager.getInstance();

            if (instance.getFilePathCallbackNormal() == null)
                return;

            Uri result;
            if (data != null && resultCode == Activity.RESULT_OK)
                result = data.getData();
            else
                result = null;
            instance.getFilePathCallbackNormal().onReceiveValue(result);
            instance.setFilePathCallbackNormal(null);
        } else if (requestCode == ActivityRequestCode.FILECHOOSER_LOLLIPOP_RESULTCODE) {
            if (LPCManager.getInstance().getFilePathCallbackLollipop() != null) {
                // Starts empty so that a cancel reports no files rather than null.
                Uri[] results = new Uri[0];
                LPCManager instance = LPCManager.getInstance();

                if (resultCode == Activity.RESULT_OK) {
                    // An OK result with no data returns the single Uri the manager holds from
                    // getImageUri.
                    if (data == null) {
                        results = new Uri[]{instance.getImageUri()};
                    } else {
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    }
                }

                instance.getFilePathCallbackLollipop().onReceiveValue(results);
                instance.setFilePathCallbackLollipop(null);
            }
        }

        // Rebinds the manager to this activity and its web view and clears the fragment bindings,
        // so later calls target this screen rather than a fragment.
        manager = LPCManager.getInstance();
        manager.setActivity(this);
        manager.setWebView(webView);
        manager.setFragment(null);
        manager.setFWebView(null);

        // The plugin gets the result once and is then dropped, so a later unrelated result does
        // not reach it.
        if (runningTask != null) {
            runningTask.onActivityResult(requestCode, resultCode, data);
            runningTask = null;
        }

        if (webView != null) {
            // Runs after every result, file chooser or not, to tell page script that the screen is
            // back.
            webView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");
            Logger.d("event call","javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The dialogs and MDM check come before super.onCreate, onCreateContents comes after it, and
     * the push comes last, so the activity joins ActivityStack only once its content is built.
     */
    protected void onCreate(Bundle savedInstanceState) {
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String progressWaitMsg = getString(RUtil.getStringR(this, "progress_wait"));
        progressBar.setMessage(progressWaitMsg);
        progressBar.setMax(100);
        progressBar.setCancelable(false);
        progressBar.setIndeterminate(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(progressWaitMsg);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);

        mdmUtil = MdmUtil.getInstance(LPCActivity.this);

        mdmUtil.checkMdmAgent();
        super.onCreate(savedInstanceState);

        onCreateContents(savedInstanceState);


        ActivityStack.push(this);
    }

    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.removeActivity(this);

        System.gc();
    }

    protected void onResume() {
        super.onResume();

        if (mdmUtil == null)
            mdmUtil = MdmUtil.getInstance(LPCActivity.this);

        // mdmUtil is fetched again if it is null, and the message service is bound on every
        // resume.
        mdmUtil.bindMsgService();
    }

    public void overrideUrlLoading(WebView view, String url) {
        if (isURLLdccProtocol(url)) {

            String decode = null;

            try {
                // Turns percent escapes into characters and '+' into spaces; if decoding throws,
                // decode stays null and null is passed to the manager.
                decode = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // The manager is bound to this activity and web view, with fragment bindings cleared,
            // before the decoded URL is handed over; exceptions are printed and swallowed.
            try {
                manager = LPCManager.getInstance();
                manager.setActivity(this);
                manager.setWebView(webView);
                manager.setFragment(null);
                manager.setFWebView(null);
                manager.catchLdccProtocol(decode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like SessionTimeoutReceiver.requestKillProcess2: below SDK 8 the package is restarted
     * at once, otherwise a thread polls without end until the process reaches background
     * importance.
     */
    public void requestKillProcess(final Activity activity) {
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(activity.getPackageName());
        } else {
            final Thread t = new Thread(new Runnable() {
                public void run() {
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    String myProcessName = activity.getApplicationInfo().processName;
                    while (true) {
                        List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();
                        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
                        while (i.hasNext()) {
                            ActivityManager.RunningAppProcessInfo inf = (i.next());
                            if (inf.processName.equals(myProcessName)) {
                                if (inf.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
                                    activityManager.restartPackage(activity.getPackageName());
                                else
                                    Thread.yield();
                                // Leaves the scan after this app's entry, whichever branch ran,
                                // and then the outer loop polls again.
                                break;
                            }
                        }
                    }
                }
            }, "Process Killer");
            t.start();
        }
    }

    public abstract void onCreateContents(Bundle savedInstanceState);

    /**
     * Sets the back event.
     *
     * @param backAction the new back event
     */
    public void setBackEvent(boolean backAction) {
        this.backAction = backAction;
    }

    /**
     * Holds only one pending plugin, so a second call before the result arrives replaces the
     * first.
     */
    public void startActivityForResult(LPCPlugin task, Intent intent,
                                       int requestCode) {
        runningTask = task;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Terminate.
     */
    public void terminate() {
        // Order: tell MDM, start the kill thread, finish, then kill this process at once; mdmUtil
        // must already be set, as onCreate does.
        mdmUtil.sendExitMsg();
        LPCActivity.this.requestKillProcess(LPCActivity.this);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
