package com.pririra.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 서버가 알려준 사업자 코드가 단말의 SIM 사업자와 맞을 때만 서비스를 허용한다.
 */
public class ServiceRestrictionChecker {

    private static final ServiceRestrictionChecker instance = new ServiceRestrictionChecker();

    public static ServiceRestrictionChecker getInstance() {
        return instance;
    }

    public boolean isAllowed(Context context, String countryCode) {
        if (StringUtils.isEmpty(countryCode)) {
            return true;
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return false;
        }
        String simOperator = telephonyManager.getSimOperator();
        return !StringUtils.isEmpty(simOperator) && simOperator.startsWith(countryCode);
    }
}
