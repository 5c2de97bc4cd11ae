/*
 * Looks up Android resource ids by name and type at run time, against a package name cached in a
 * static field. The first lookup fills the cache from the given Context, and later lookups reuse
 * it. setPackageName replaces the cache, and setting it to an empty string makes the next lookup
 * read the Context again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;

public class RUtil {
    private static String packageName = "";

    public static int getDrawableR(Context context, String name) {
        if(packageName.length() == 0) {
            packageName = context.getPackageName();
        }

        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static int getIdR(Context context, String name) {
        if(packageName.length() == 0) {
            packageName = context.getPackageName();
        }

        return context.getResources().getIdentifier(name, "id", packageName);
    }

    public static int getLayoutR(Context context, String name) {
        if(packageName.length() == 0) {
            packageName = context.getPackageName();
        }

        return context.getResources().getIdentifier(name, "layout", packageName);
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getR(Context context, String type, String name) {
        if(packageName.length() == 0) {
            packageName = context.getPackageName();
            // Only this method trims a name ending in .dev, keeping the first piece of a
            // regular-expression split on .dev. The other methods cache the full name, so
            // whichever method runs first decides the cached value.
            if(packageName.endsWith(".dev")) {
                packageName = packageName.split(".dev")[0];
            }
        }

        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int[] getSR(Context context, String type, String name) {
        if(packageName.length() == 0) {
            packageName = context.getPackageName();
        }

        return context.getResources().getIntArray(context.getResources().getIdentifier(name, type, packageName));
    }

    public static int getStringR(Context context, String name) {
        if(packageName.length() == 0) {
            packageName = context.getPackageName();
        }

        return context.getResources().getIdentifier(name, "string", packageName);
    }

    public static void setPackageName(String packageName) {
        RUtil.packageName = packageName;
    }
}
