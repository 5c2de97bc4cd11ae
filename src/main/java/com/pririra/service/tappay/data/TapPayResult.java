package com.pririra.service.tappay.data;

import android.os.Bundle;

/**
 * TapPay 화면에 알리는 결과 (TapPayPublisher 로 전달)
 */
public class TapPayResult {
    public String message;
    public String resultCode;
    public Bundle extras;
}
