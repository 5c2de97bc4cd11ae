package com.fenvano.lemp.plugin.authsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SMS 인증번호 수신 receiver. SlideFragmentActivity only holds and unregisters it; nothing
 * registers one, so it receives nothing.
 */
public class AuthSMSBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
