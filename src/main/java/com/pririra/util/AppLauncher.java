/*
 * Starts an activity for a URL aimed at one specific package, trying candidate packages in order
 * and stopping at the first one whose startActivity call does not throw. Both methods return true
 * only when such a call succeeded, and false for a null context or a blank argument. They differ
 * in how the candidates are supplied: as JSON name/package pairs, or as one delimited string of
 * package names.
 */
package com.pririra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.glue.JsonStringArray;
import app.glue.StringDecoder;

public abstract class AppLauncher {
    public static boolean openUrlInApp(Context context, String url, String jsonApps2CheckInstalled) {
        if (context == null || StringUtils.isBlank(url) || StringUtils.isBlank(jsonApps2CheckInstalled)) {
            return false;
        }
        boolean mExecuted = false;
        // JsonStringArray turns the JSON into indexed name/value pairs, and a count of zero
        // returns false before any intent is built.
        JsonStringArray installed = new JsonStringArray(context, jsonApps2CheckInstalled);
        int installedCount = installed.getCount();

        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + installedCount);
        if (installedCount <= 0) {
            return false;
        }

        for (int i = 0; i < installedCount && !mExecuted; i++) {
            String appName = installed.getName(i);
            String packageName = installed.getValue(i);

            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + packageName);
            // Entries that lack either a name or a package are skipped, not tried.
            if (!StringUtils.isBlank(appName) && !StringUtils.isBlank(packageName)) {
                Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
                intent.addFlags(268435456); // Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setPackage(packageName);
                try {
                    context.startActivity(intent);
                    mExecuted = true;
                } catch (Exception e) {
                    DebugLog.printStack(e);
                    mExecuted = false;
                }
            }
        }
        return mExecuted;

    }

    public static boolean openUrlInAnyApp(Context context, String url, String packages) {
        if (context == null || StringUtils.isBlank(url) || StringUtils.isBlank(packages)) {
            return false;
        }
        boolean mExecuted = false;
        // split treats the decoded separator as a regular expression. An exception from one
        // package, such as ActivityNotFoundException, just moves on to the next package.
        for (String pack : packages.split(StringDecoder.decode(""))) {
            if (mExecuted) {
                break;
            }
            try {
                Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
                intent.addFlags(268435456); // Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setPackage(pack);
                context.startActivity(intent);
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + pack);
                mExecuted = true;
            } catch (Exception e) {

            }
        }
        return mExecuted;
    }

}
