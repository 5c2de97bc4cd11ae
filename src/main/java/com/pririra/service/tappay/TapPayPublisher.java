package com.pririra.service.tappay;

import android.os.Handler;
import android.os.Looper;

import com.pririra.service.tappay.data.TapPayResult;

import java.util.concurrent.Flow;
import java.util.concurrent.SubmissionPublisher;

/**
 * TapPay 결과를 구독자(TapPay 화면)에게 메인 스레드에서 전달한다.
 */
public class TapPayPublisher {

    private static final TapPayPublisher instance = new TapPayPublisher();

    private final SubmissionPublisher<TapPayResult> publisher = new SubmissionPublisher<>(
            runnable -> new Handler(Looper.getMainLooper()).post(runnable), Flow.defaultBufferSize());

    public static TapPayPublisher getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void subscribe(Flow.Subscriber subscriber) {
        publisher.subscribe(subscriber);
    }

    public void publish(TapPayResult result) {
        publisher.submit(result);
    }
}
