/*
 * STAND-IN for the OM SDK partner build (IAB Open Measurement, package com.iab.omid.library.cjnet),
 * which Maven Central does not serve. Only the members com.fenravan.sdk calls, with the OMID
 * signatures; no measurement script runs. The session keeps its state and an event log.
 */
package com.iab.omid.library.cjnet.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("Name is null or empty");
        if (version == null || version.isEmpty()) throw new IllegalArgumentException("Version is null or empty");
        return new Partner(name, version);
    }
}
