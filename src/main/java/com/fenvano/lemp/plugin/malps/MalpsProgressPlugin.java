/*
 * Receives progress commands as JSON, shows, hides or advances a progress indicator, and answers
 * each command through the listener. executeWithParam parses the id and param fields, queues the
 * matching UI change on handler, and replies at once with the parse result, so the reply can
 * arrive before the dialog changes. Spinner commands share one static SimpleProgressDialog across
 * every plugin instance; createDialogIfNeeded builds it for the current activity, and a dismiss
 * clears it. progress_bar commands act on the inherited progress bar instead, and the callback id
 * is kept in a field between calls.
 */
package com.fenvano.lemp.plugin.malps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.fenvano.lemp.malps.StyleResIds;
import com.fenvano.lemp.progress.SimpleProgressDialog;
import com.fenvano.lemp.util.ExceptionLogger;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * information : malps에서 progress dialog 제어하기 위한 플러그인이다.
 */
public class MalpsProgressPlugin extends LPCPlugin {
    private final String tag = MalpsProgressPlugin.class.getSimpleName();

    /**
     * Static, so every plugin instance sees the same dialog, and it stays referenced until it is
     * replaced or a dismiss clears it.
     */
    private static SimpleProgressDialog progressDialog;

    static SimpleProgressDialog getSharedDialog() {
        return progressDialog;
    }

    static void setSharedDialog(SimpleProgressDialog pProgressDialog) {
        progressDialog = pProgressDialog;
    }
    /**
     * Package-level entry to createDialogIfNeeded; the result is either the existing dialog for
     * this activity or a newly built one.
     */
    static Dialog obtainDialog(Activity activity) {
        return createDialogIfNeeded(activity);
    }

    /**
     * Starts empty and changes only when a command's param has a callback key, so a command
     * without one replies under the id of an earlier command.
     */
    private String callbackId = "";
    private void dismissProgress(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "progress" and any unknown type both dismiss the shared dialog and drop the
                // reference, so the next show builds a fresh dialog.
                if (type.equals("progress")) {
                    if (getSharedDialog() != null) {
                        getSharedDialog().dismiss();
                        setSharedDialog(null);
                    }
                } else if (type.equals("progress_bar")) {
                    // The bar is reset to zero and hidden but kept, so a later show or update
                    // reuses the same object.
                    if (getProgressBar() != null) {
                        getProgressBar().setProgress(0);
                        getProgressBar().dismiss();
                    }
                } else {
                    Logger.d("ProgressPlugin", "else in");
                    if (getSharedDialog() != null) {
                        Logger.d("ProgressPlugin", "dismiss in");
                        getSharedDialog().dismiss();
                        setSharedDialog(null);
                    }
                }
            }
        });
    }
    /**
     * Returns the shared dialog and creates it only when none exists. An existing dialog built for
     * another activity is replaced. It is not cancelable, so the back key cannot close it;
     * only a dismiss request can.
     */
    private static Dialog createDialogIfNeeded(Activity activity) {

        // ownerOf returns null when no activity is found, which also counts as a mismatch and
        // forces a new dialog.
        if (progressDialog != null && ownerOf(progressDialog) != activity) {
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new SimpleProgressDialog(activity, StyleResIds.progressDialogStyle);
            progressDialog.setCancelable(false);
        }

        return progressDialog;
    }
    /**
     * A Dialog made with a theme wraps its context in a ContextThemeWrapper, so getContext() is
     * usually not the activity itself; the loop unwraps base contexts until it reaches an Activity
     * or a context that is not a wrapper.
     */
    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
    private void showProgress(final String type, final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when there is no activity or it is finishing, because a dialog cannot be
                // attached to a window that is going away.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // title and message are used only for progress_bar; the spinner ignores them.
                if (type.equals("progress")) {
                    obtainDialog(getActivity()).show();
                } else if (type.equals("progress_bar")) {
                    if (getProgressBar() != null) {
                        getProgressBar().setTitle(title);
                        getProgressBar().setMessage(message);
                        getProgressBar().setProgress(0);
                        getProgressBar().show();
                    }
                } else {
                    obtainDialog(getActivity()).show();
                }
            }
        });
    }
    /**
     * The percent is passed on as given, without clamping, and is ignored unless the bar is
     * showing, so an update sent before a show has no effect.
     */
    private void updateProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getProgressBar() != null && getProgressBar().isShowing()) {
                    getProgressBar().setProgress(percent);
                }
            }
        });
    }
    @Override
    public void executeWithParam(JSONObject jsonObject) {
        String id = null;
        JSONObject paramObject;
        boolean parsed;
        try {
            id = jsonObject.getString("id");
            paramObject = jsonObject.getJSONObject("param");
            parsed = true;
        } catch (JSONException e) {
            ExceptionLogger.logException(tag, e);
            paramObject = (new JSONObject());
            parsed = false;
        }

        boolean result = false;
        String type;
        String title;
        String message;
        try {
            type = paramObject.has("type") ? paramObject.getString("type") : "";
            title = paramObject.has("title") ? paramObject.getString("title") : "";
            message = paramObject.has("message") ? paramObject.getString("message") : "";
            if (paramObject.has("callback")) {
                callbackId = paramObject.getString("callback");
            }
            // percent is read for every command, so a non-numeric percent throws here, skips even
            // SHOW or DISMISS, and leaves result false.
            int percent = paramObject.has("percent") ? paramObject.getInt("percent") : 0;

            // Example: {"id":"UPDATE_PROGRESS","param":{"percent":40,"callback":"cb1"}} queues
            // updateProgress(40) and replies to cb1 with result true and the param as data; an
            // unknown id runs nothing but still replies.
            if ("SHOW_PROGRESS".equals(id)) {
                showProgress(type, title, message);
            } else if ("DISMISS_PROGRESS".equals(id)) {
                dismissProgress(type);
            } else if ("UPDATE_PROGRESS".equals(id)) {
                updateProgress(percent);
            }
            // true only when both id and param parsed and no field read threw.
            result = parsed;
        } catch (JSONException e) {
            ExceptionLogger.logException(tag, e);
        }

        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("result", result);
            // Echoes the param object, which is empty when parsing failed.
            resultObject.put("data", paramObject);
        } catch (JSONException e) {
            ExceptionLogger.logException(tag, e);
        }
        if (listener != null) {
            listener.resultCallback("callback", callbackId, resultObject);
        }
    }
}
