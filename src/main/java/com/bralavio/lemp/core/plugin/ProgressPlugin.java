/*
 * Shows, updates and dismisses the activity's progress dialog or progress bar, then always answers
 * the caller. executeWithParam reads the command id and parameters, then dispatches to
 * showProgress, dismissProgress or updateProgress, each of which posts its UI work to handler. The
 * reply {"result": true, "data": param} is sent right after dispatch, without waiting for that
 * work. Type "progress" selects getProgressDialog, "progress_bar" selects getProgressBar, and any
 * other type uses the dialog with a default message.
 */
package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressPlugin extends LPCPlugin {

    /**
     * Holds the last callback name; a request without "callback" reuses the previous one.
     */
    String callback = "";
    private final String COMMAND_ID = "id";

    private void showProgress(final String type, final String title, final String message) throws Exception {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each getter is null-checked before use. If it returns null, nothing is shown
                    // and no error is raised.
                    if (type.equals("progress")) {
                        if (getProgressDialog() != null) {
                            getProgressDialog().setTitle(title);
                            getProgressDialog().setMessage(message);

                            getProgressDialog().show();
                        }
                    } else if (type.equals("progress_bar")) {
                        if (getProgressBar() != null) {
                            getProgressBar().setTitle(title);
                            getProgressBar().setMessage(message);
                            // The bar is reset to 0 before showing, so it never opens at an
                            // earlier request's percent.
                            getProgressBar().setProgress(0);
                            getProgressBar().show();
                        }
                    } else {
                        if (getProgressDialog() != null) {
                            getProgressDialog().setTitle("");
                            // Unknown or empty types clear the title and show a fixed wait
                            // message, ignoring the given title and message.
                            getProgressDialog().setMessage("잠시만 기다려 주십시오.");

                            getProgressDialog().show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void dismissProgress(final String type) throws Exception {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (type.equals("progress")) {
                    if (getProgressDialog() != null) {
                        getProgressDialog().dismiss();
                    }
                } else if (type.equals("progress_bar")) {
                    if (getProgressBar() != null) {
                        // The bar is zeroed again on dismiss, so later updates start from an empty
                        // bar.
                        getProgressBar().setProgress(0);
                        getProgressBar().dismiss();
                    }
                } else {
                    Logger.d("ProgressPlugin", "else in");

                    if (getProgressDialog() != null) {
                        Logger.d("ProgressPlugin", "dismiss in");

                        getProgressDialog().dismiss();
                    }
                }
            }
        });
    }

    /**
     * Updates are dropped while the bar is not showing. For example, UPDATE_PROGRESS sent before
     * SHOW_PROGRESS with "progress_bar" has no visible effect.
     */
    private void updateProgress(final int per) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (getProgressBar() != null && getProgressBar().isShowing()) {
                    getProgressBar().setProgress(per);
                }
            }
        });
    }


    @Override
    public void executeWithParam(JSONObject obj) {
        String type = "";
        String title = "";
        String message = "";

        JSONObject param = new JSONObject();

        try {
            String command_id = obj.getString(COMMAND_ID);
            param = obj.getJSONObject("param");

            type = (param.has("type")) ? param.getString("type") : "";
            title = (param.has("title")) ? param.getString("title") : "";
            message = (param.has("message")) ? param.getString("message") : "";
            if (param.has("callback")) {
                callback = param.getString("callback");
            }

            // percent defaults to 0 and is passed to setProgress unchanged, with no clamping.
            int per = (param.has("percent")) ? param.getInt("percent") : 0;

            if (command_id.equals("SHOW_PROGRESS")) {
                showProgress(type, title, message);
            } else if (command_id.equals("DISMISS_PROGRESS")) {
                dismissProgress(type);
            } else if (command_id.equals("UPDATE_PROGRESS")) {
                updateProgress(per);
            }

        } catch (Exception ex) {
            // A parsing failure is only printed, and the reply below is still sent. Its data is
            // whatever param was read, or an empty object if "param" was missing.
            ex.printStackTrace();
        }

        JSONObject data = new JSONObject();

        try {
            data.put("result", true);
            data.put("data", param);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The reply is skipped only when no listener is set.
        if (listener != null) {
            listener.resultCallback("callback", callback, data);
        }
    }


}
