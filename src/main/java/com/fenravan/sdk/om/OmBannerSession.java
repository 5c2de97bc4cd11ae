/*
 * Builds the Open Measurement session for an HTML display ad in a WebView, as the banner subclass
 * of the shared session manager, whose createOmObjects calls createAdSession. It returns null
 * instead of throwing when no WebView is given or the library rejects the setup.
 */
package com.fenravan.sdk.om;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet.adsession.AdSession;
import com.iab.omid.library.cjnet.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet.adsession.AdSessionContext;
import com.iab.omid.library.cjnet.adsession.CreativeType;
import com.iab.omid.library.cjnet.adsession.ImpressionType;
import com.iab.omid.library.cjnet.adsession.Owner;
import com.iab.omid.library.cjnet.adsession.Partner;
import com.mmc.common.LogUtil;

import java.util.Objects;

public final class OmBannerSession extends OmSessionManager {
    public OmBannerSession(Context context) {
        super(context);
        // Replaces the base tag after the superclass constructor has run, so that constructor's
        // version log line still carries the base tag.
        tag = "MZ_OMBanner_Webview";
    }

    @Override
    public final AdSession createAdSession(WebView webView) {
        LogHelper.appendAndLog(new StringBuilder(), tag, " getAdSession");
        AdSession adSessionInternal = null;
        try {
            Partner partner = Partner.createPartner("Cjnet", "3.0.0");
            AdSessionContext context = null;
            AdSessionConfiguration config = null;
            // Without a WebView, context and configuration stay null, so no session is created and
            // null is returned.
            if (Objects.nonNull(webView)) {
                context = AdSessionContext.createHtmlAdSessionContext(partner, webView, "", "");
                // Impressions count from the start of rendering and are owned by native code, no
                // media events owner is set, and verification scripts are not isolated.
                config = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false);
            }
            if (context != null && config != null) {
                adSessionInternal = AdSession.createAdSession(config, context);
            }
            LogUtil.debug(tag + "  adSessionContext: " + context);
            LogUtil.debug(tag + "  adSessionConfiguration: " + config);
            LogUtil.debug(tag + "  session : " + adSessionInternal);
        } catch (Exception e) {
            if (LogUtil.debugEnabled) {
                e.printStackTrace();
            }
        }
        return adSessionInternal;
    }
}
