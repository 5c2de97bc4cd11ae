/*
 * STAND-IN for the OM SDK partner build (IAB Open Measurement, package com.iab.omid.library.cjnet),
 * which Maven Central does not serve. Only the members com.fenravan.sdk calls, with the OMID
 * signatures; no measurement script runs. The session keeps its state and an event log.
 */
package com.iab.omid.library.cjnet.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.isEmpty()) throw new IllegalArgumentException("VendorKey is null or empty");
        if (resourceUrl == null) throw new IllegalArgumentException("ResourceURL is null");
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}
