package com.pririra.util;

import android.content.Context;

import com.pririra.launcher.data.LauncherLocalData;

/**
 * 소켓 서버가 보낸 인증 키가 이 단말이 등록한 런처 ID 와 같은지 확인한다.
 */
public class ServiceValidator {

    private static final ServiceValidator instance = new ServiceValidator();

    public static ServiceValidator getInstance() {
        return instance;
    }

    public boolean isValid(Context context, String authKey) {
        if (context == null || StringUtils.isEmpty(authKey)) {
            return false;
        }
        LauncherLocalData local = LauncherLocalData.getInstance();
        local.init(context);
        return authKey.equals(local.getLauncherID());
    }
}
