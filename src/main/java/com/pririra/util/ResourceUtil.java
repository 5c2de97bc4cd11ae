package com.pririra.util;

import android.content.Context;

/**
 * 이름으로 앱 리소스를 찾는다 (없으면 0).
 */
public abstract class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static String getString(Context context, String type, String name) {
        int id = getResourceId(context, type, name);
        return id == 0 ? null : context.getString(id);
    }
}
