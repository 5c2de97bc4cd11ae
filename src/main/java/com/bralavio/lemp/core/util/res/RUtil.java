package com.bralavio.lemp.core.util.res;

import android.content.Context;

/**
 * 이름으로 리소스 id 를 찾는 유틸리티 클래스.<br>
 * Every lookup goes to com.jeremyfeinstein.slidingmenu.lib.RUtil, so the core and the sliding
 * menu share one cached package name (HomeFragment reads it from the sliding menu side).
 */
public class RUtil {

    public static int getDrawableR(Context context, String name) {
        return com.jeremyfeinstein.slidingmenu.lib.RUtil.getDrawableR(context, name);
    }

    public static int getIdR(Context context, String name) {
        return com.jeremyfeinstein.slidingmenu.lib.RUtil.getIdR(context, name);
    }

    public static int getLayoutR(Context context, String name) {
        return com.jeremyfeinstein.slidingmenu.lib.RUtil.getLayoutR(context, name);
    }

    public static int getR(Context context, String type, String name) {
        return com.jeremyfeinstein.slidingmenu.lib.RUtil.getR(context, type, name);
    }

    public static int getStringR(Context context, String name) {
        return com.jeremyfeinstein.slidingmenu.lib.RUtil.getStringR(context, name);
    }
}
