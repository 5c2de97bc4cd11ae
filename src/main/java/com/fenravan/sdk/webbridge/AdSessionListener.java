/*
 * Pairs an AdWebController with its AdData as an ActionListener. It declares no methods of its
 * own, only two references fixed at construction.
 */
package com.fenravan.sdk.webbridge;

import com.fenravan.sdk.core.ActionListener;
import com.mmc.man.data.AdData;

public final class AdSessionListener implements ActionListener {
    public final AdWebController sessionHolder;
    public final AdData adData;
    public AdSessionListener(AdWebController sessionHolder, AdData adData) {
        this.sessionHolder = sessionHolder;
        this.adData = adData;
    }

}
