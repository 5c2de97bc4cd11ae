package com.pririra.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 전화 상태/번호 권한 확인
 */
public abstract class PhonePermissionChecker {

    public static boolean isPermitted(Context context) {
        return context != null
            && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context) {
        if (!isPermitted(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            || context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
    }
}
