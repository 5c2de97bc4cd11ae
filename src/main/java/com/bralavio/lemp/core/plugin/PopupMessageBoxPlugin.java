/*
 * Shows a native AlertDialog built from a JSON request that holds a title, a message and a list of
 * buttons, each with a label and a callback name. executeWithParam posts all parsing and dialog
 * building to handler, so the work runs on the handler's thread and the call returns at once. One
 * button gives a non-cancelable alert, two buttons give a positive and a negative button, and any
 * other count falls back to setSelectList, a cancelable list dialog. Before a button's callback
 * fires, the manager is pointed at the fragment and fWebView captured when the dialog was built,
 * so the reply goes to that page.
 */
package com.bralavio.lemp.core.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupMessageBoxPlugin extends LPCPlugin {


    /**
     * Builds one list row per button. The callbacks array uses the same indexes as strings, so
     * `which` in onClick maps a tapped row straight to its callback name. If any button lacks
     * "text" or "callback", the loop throws JSONException and no dialog is shown.
     */
    private void setSelectList(Activity activity, String title, JSONArray buttons) {
        // Captured when the list is built so the click handler can hand this same fragment back to
        // the manager later.
        final LPCFragment fragment = (LPCFragment) getFragment();

        try {
            int number = buttons.length();
            String[] strings = new String[number];
            final String[] callbacks = new String[number];

            for (int i = 0; i < number; i++) {
                JSONObject button = buttons.getJSONObject(i);

                strings[i] = button.getString("text");
                callbacks[i] = button.getString("callback");
            }

            // The anonymous adapter only restyles each simple_list_item_1 row to black text at
            // 18sp. Row content comes from strings unchanged.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, strings) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView text1 = (TextView) v.findViewById(android.R.id.text1);

                    text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    text1.setTextColor(Color.BLACK);

                    return v;
                }
            };


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Unlike the alerts, this list can be cancelled with back or an outside touch.
            // Cancelling sends no callback.
            builder.setTitle(title)
                    .setCancelable(true)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String callback = callbacks[which];

                            Logger.i("", callback);

                            getManager().setFragment(fragment);
                            getManager().setFWebView(fragment.fWebView);

                            // List rows send their callback even when its name is empty; the alert
                            // buttons below skip empty names.
                            listener.resultCallback("callback", callback, new JSONObject());
                        }
                    });

            builder.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void executeWithParam(final JSONObject obj) {
        try {

            // All work runs inside the posted Runnable, so parsing errors show up only as printed
            // stack traces from run.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String title = "";
                    String text = "";
                    // These defaults survive a JSONException. If "param" or "buttons" is missing,
                    // buttons stays an empty array and falls through to the list branch with no
                    // rows.
                    JSONArray buttons = new JSONArray();

                    try {
                        JSONObject param = obj.getJSONObject("param");

                        title = (param.has("title")) ? param.getString("title") : "";
                        text = (param.has("message")) ? param.getString("message") : "";

                        buttons = param.getJSONArray("buttons");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Captured before the dialog is shown so each button handler can restore this
                    // fragment and its fWebView on the manager.
                    final LPCFragment fragment = (LPCFragment) getFragment();

                    // For example, [{"text":"OK","callback":"done"}] gives a single-button alert.
                    // Two entries put index 0 on the positive button and index 1 on the negative
                    // one. Zero, or three or more, go to the list.
                    if (buttons.length() == 1) {
                        try {

                            final String button1Text = buttons.getJSONObject(0).getString("text");
                            final String button1Callback = buttons.getJSONObject(0).getString("callback") ;

                            // setCancelable(false) means this alert closes only through its
                            // button.
                            AlertDialog alert = new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage(text)
                                    .setCancelable(false)
                                    .setPositiveButton(button1Text, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger.i("", "javascript:" + button1Callback + "()");

                                            // An empty callback name makes the button just close
                                            // the dialog; nothing is sent to the listener.
                                            if (!button1Callback.equals("")) {

                                                getManager().setFragment(fragment);
                                                getManager().setFWebView(fragment.fWebView);

                                                listener.resultCallback("callback", button1Callback, new JSONObject());
                                            }
                                        }
                                    })
                                    .create();

                            alert.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (buttons.length() == 2) {
                        try {
                            final String button1Text = buttons.getJSONObject(0).getString("text");
                            final String button2Text = buttons.getJSONObject(1).getString("text");
                            final String button1Callback = buttons.getJSONObject(0).getString("callback");
                            final String button2Callback = buttons.getJSONObject(1).getString("callback");

                            AlertDialog alert = new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage(text)
                                    .setCancelable(false)
                                    .setPositiveButton(button1Text, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger.d("", "javascript:" + button1Callback + "()");

                                            // Same rule as the single-button case: an empty name
                                            // for this button sends nothing.
                                            if (!button1Callback.equals("")) {

                                                getManager().setFragment(fragment);
                                                getManager().setFWebView(fragment.fWebView);

                                                listener.resultCallback("callback", button1Callback, new JSONObject());
                                            }
                                        }
                                    })
                                    .setNegativeButton(button2Text, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger.i("", "javascript:" + button2Callback + "()");

                                            // The negative button follows the same empty-name
                                            // rule, using the second entry's callback.
                                            if (!button2Callback.equals("")) {

                                                getManager().setFragment(fragment);
                                                getManager().setFWebView(fragment.fWebView);

                                                listener.resultCallback("callback", button2Callback, new JSONObject());
                                            }
                                        }
                                    })
                                    .create();

                            alert.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The list dialog gets only a title, so the message is joined to it with
                        // no separator. For example, "Pick" and "One" show as "PickOne".
                        setSelectList(getActivity(), title + text, buttons);
                    }

                }
            });

        } catch (Exception ex) {
            // This catch covers only the handler.post call. Failures inside run are handled there.
            ex.printStackTrace();
        }
    }
}
