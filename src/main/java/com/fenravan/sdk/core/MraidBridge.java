package com.fenravan.sdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenravan.sdk.webbridge.AdSessionListener;
import com.fenravan.sdk.webbridge.AdWebController;
import com.mmc.common.LogUtil;

public final class MraidBridge {

    public ActionListener listener;
    public final Context context;

    public MraidBridge(Context context) {
        this.context = context;
    }

    public final void handleUrl(String url) {
        String[] splitScheme = url.split("://");
        if (splitScheme.length > 1) {
            String schemeBody = splitScheme[1];
            if (schemeBody != null && !"".equals(schemeBody)) {
                String[] splitQueryString = schemeBody.split("\\?");
                if (splitQueryString.length > 0) {
                    String action = splitQueryString[0];
                    if (action != null && !"".equals(action)) {

                        if ("open".equals(action)) {
                            Uri uri = Uri.parse(url);
                            String resultUrl = uri.getQueryParameter("url");

                            LogUtil.debug("resultUrl " + ":::::" + " " + resultUrl);

                            if (listener != null) {
                                // The link is opened with the session holder's context, not the
                                // context this bridge was built with.
                                CommonUtils.openLink(((AdSessionListener) listener).sessionHolder.context, resultUrl);
                            }

                        } else if ("close".equals(action)) {
                            if (listener != null) {
                                AdSessionListener sessionListener = (AdSessionListener) listener;
                                AdWebController controller = sessionListener.sessionHolder;
                                // Forwards a close event for the session's ad view and ad data to
                                // the web controller, with empty extra arguments.
                                AdWebController.handleEvent(controller, controller.adManView, sessionListener.adData, "close", "", "");
                            }
                        } else if ("storePicture".equals(action)) {
                            if (listener != null) {
                                Uri uri = Uri.parse(url);
                                uri.getQueryParameter("url");
                            }
                        } else if ("playVideo".equals(action)) {
                            if (listener != null) {
                                Uri uri2 = Uri.parse(url);
                                String playUrl = uri2.getQueryParameter("url");
                                if (playUrl != null) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.parse(playUrl), "video/*");
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        LogUtil.debug("playVideo " + ":::::" + " " + e.getMessage());
                                    }
                                }
                            }

                        } else if ("createCalendarEvent".equals(action)) {
                            // no action for this event
                        } else if ("unload".equals(action)) {
                            // no action for this event
                        }
                    }
                }
            }
        }
    }
}
