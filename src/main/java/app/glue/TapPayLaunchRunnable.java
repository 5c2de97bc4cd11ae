/*
 * Starts TapPayActivity from the WVClient context, carrying the message, payload, two flags and
 * launch data, then reports the launch outcome through a LauncherNfcFeedbackHandler. WebViewGate
 * is disabled before the launch and updated with the two flags 200 ms later on the main thread,
 * whether or not the launch succeeded. If the launch fails, the exception message goes into the
 * feedback and WVClient is notified of the error.
 */
package app.glue;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pririra.network.LauncherNfcFeedbackHandler;
import com.pririra.service.tappay.WebViewGate;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.service.visualars.webview.WVClient;

// TapPay 화면 실행 루틴
public class TapPayLaunchRunnable implements Runnable {
    // -------------------------------------------------------------------------------------
    // M E M B E R
    // -------------------------------------------------------------------------------------

    public final String message;
    public final byte[] payload;
    public final boolean flagOne, flagTwo;

    public TapPayLaunchRunnable(String message, byte[] payload, boolean flagOne, boolean flagTwo) {
        this.message = message;
        this.payload = payload;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    // 델리게이트를 통해서 웹뷰를 갱신 한다.
    private static void notifyTapPay(boolean flagOne, boolean flagTwo) {
        WebViewGate.updateWebView(flagOne, flagTwo);
    }

    @Override
    public void run() {
        // 시작하기 전에 비활성화 한다.
        WebViewGate.disable();

        // TapPay 화면을 실행 한다.
        Intent tapPayActivityIntent = new Intent(WVClient.getContext(), TapPayActivity.class);

        // NEW_TASK lets startActivity run from a non-activity context. CLEAR_TOP with SINGLE_TOP
        // brings an existing TapPayActivity to the front, removes the activities above it and
        // hands it this intent through onNewIntent instead of creating a second instance.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        tapPayActivityIntent.addFlags(flags);

        // The same message is stored under two decoded keys, so the activity can read it under
        // either key.
        tapPayActivityIntent.putExtra(StringDecoder.decode(""), message);
        tapPayActivityIntent.putExtra(StringDecoder.decode(""), message);
        tapPayActivityIntent.putExtra(StringDecoder.decode(""), payload);
        tapPayActivityIntent.putExtra(StringDecoder.decode(""), flagOne);
        tapPayActivityIntent.putExtra(StringDecoder.decode(""), flagTwo);
        // API 33 이상은 직접 추가하고, 그 미만은 번들에 담아 추가한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            tapPayActivityIntent.putExtra(StringDecoder.decode(""), WVClient.getLaunchData());
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(StringDecoder.decode(""), WVClient.getLaunchData());
            tapPayActivityIntent.putExtra(StringDecoder.decode(""), bundle);
        }

        // The handlers are given to TapPayActivity only if startActivity returns without throwing;
        // on failure they are left unset and the catch block sends the report instead.
        try {
            WVClient.getContext().startActivity(tapPayActivityIntent);

            TapPayActivity.setEventHandler(WVClient.getEventHandler());
            TapPayActivity.setResumeHandler(WVClient.getResumeHandler());

            LauncherNfcFeedbackHandler launcherNfcFeedbackHandler = new LauncherNfcFeedbackHandler(
                    WVClient.getContext(),
                    WVClient.getLaunchData()
            );
            // 실행 유무 벨류 변경 하여 트래킹
            launcherNfcFeedbackHandler.setData(StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    "",
                    "");
            // The success and failure reports differ in their decoded values and in the seventh
            // argument, which carries the exception message on failure.
            launcherNfcFeedbackHandler.send();
        } catch (Exception e) {
            LauncherNfcFeedbackHandler launcherNfcFeedbackHandler = new LauncherNfcFeedbackHandler(
                    WVClient.getContext(),
                    WVClient.getLaunchData()
            );
            // 실행 유무 벨류 변경 하여 트래킹
            launcherNfcFeedbackHandler.setData(StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    e.getMessage(),
                    "");
            launcherNfcFeedbackHandler.send();

            WVClient.notifyError(StringDecoder.decode(""), StringDecoder.decode(""));
        }

        // 잠시 대기 후 메인 스레드의 핸들러를 통해서 웹뷰를 갱신한다.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs 200 ms after the post whatever the launch result was, using the flags captured
            // at construction.
            notifyTapPay(flagOne, flagTwo);
        }, 200);
    }
}
