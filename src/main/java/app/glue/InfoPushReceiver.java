/*
 * Handles a broadcast for an info-push host activity. On the expected action it either drops an
 * expired push or opens a visual-link landing view chosen from the service data and OS version,
 * and in every handled case it then releases itself and finishes the activity. The push payload,
 * service data, receipt timestamp and call state all come from the activity through
 * IPEEmptyActivity's static accessors. shouldFinish works out expiry from two parsed time strings
 * and a TTL in seconds, and on expiry it sends feedback using the Context that onReceive saved.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pririra.service.callquest.infopush.IPEEmptyActivity;
import com.pririra.service.callquest.visualLink.VlViewLauncher;
import com.pririra.util.DebugLog;
import com.pririra.util.FeedbackSender;
import com.pririra.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * 알림 필드
 */
public class InfoPushReceiver extends BroadcastReceiver {

    /**
     * 외부 클래스 참조 변수
     */
    public final IPEEmptyActivity infoPushActivity;

    /**
     * Set at the start of each onReceive so that shouldFinish can pass it to FeedbackSender; it is
     * null until the first broadcast arrives.
     */
    private Context context = null;

    public InfoPushReceiver(IPEEmptyActivity activity) {
        this.infoPushActivity = activity;
    }

    /**
     * 브로드 캐스트 리시버가 자동 종료 되어야 하는지 판단
     */
    private boolean shouldFinish() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

        // Without payload data or a positive receipt timestamp, the elapsed time can't be
        // measured, so the push is treated as still valid.
        if (IPEEmptyActivity.getPayloadData(infoPushActivity) == null || IPEEmptyActivity.getTimestamp(infoPushActivity) <= 0) {
            return false;
        }

        // The first two values are parsed with the same date pattern below, and the third as a
        // whole number of seconds.
        String fsuBv = IPEEmptyActivity.getPayloadData(infoPushActivity).getDurationSeconds();       // 푸시 수신한 시간
        String fsuDvno = IPEEmptyActivity.getServiceData(infoPushActivity).getThumbnail();          // 푸시 전송한 시간


        String testRemark = IPEEmptyActivity.getServiceData(infoPushActivity).getStatus();               // TTL (초 단위)


        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + fsuBv);
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + fsuDvno);
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + testRemark);


        // 푸시 데이터의 null 체크
        if (StringUtils.isEmpty(fsuBv) || StringUtils.isEmpty(fsuDvno) || StringUtils.isEmpty(testRemark)) {
            return false;
        }

        // 날짜 문자열을 시간으로 변환
        DateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
        try {
            long fsuBvTime = Objects.requireNonNull(simpleDateFormat.parse(fsuBv)).getTime();      // 푸시 수신한 시간
            long fsuDvnoTime = Objects.requireNonNull(simpleDateFormat.parse(fsuDvno)).getTime();  // 푸시 전송한 시간


            // Converts seconds to milliseconds. A non-numeric TTL throws NumberFormatException,
            // and a bad date throws ParseException, or NullPointerException if parse returns null;
            // all of these are caught below, so the push counts as valid.
            long testRemarkTime = Long.parseLong(testRemark) * 1000L;                            // TTL (밀리초)

            // A zero or negative TTL skips the expiry test, so the method falls through to false.
            if (testRemarkTime > 0) {

                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + fsuBvTime);
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + fsuDvnoTime);
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + testRemarkTime);

                //유효 시간 = testRemarkTime - (fsuBvTime-fsuDvnoTime)
                long validTime = testRemarkTime - (fsuBvTime - fsuDvnoTime);
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + validTime);

                //수신 후 경과 시간이 유효 시간 이상이면 만료
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + (System.currentTimeMillis() - IPEEmptyActivity.getTimestamp(infoPushActivity)));

                // Example: a TTL of 60 gives 60000 ms. If the receive time is 5000 ms after the
                // send time, validTime is 55000, so a push received 56000 ms ago is expired and
                // one received 30000 ms ago is not.
                if ((System.currentTimeMillis() - IPEEmptyActivity.getTimestamp(infoPushActivity)) >= validTime) {
                    // Feedback goes out only on the expiry path and uses the context stored by
                    // onReceive, so onReceive must set that field before it calls this method.
                    FeedbackSender.sendCallQuestFeedbackTo(context, StringDecoder.decode(""), "", IPEEmptyActivity.getPayloadData(infoPushActivity));
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;


        // 클라이언트가 브로드 캐스트를 수신한 경우
        if (intent.getAction().equals(StringDecoder.decode(""))) {
            try {

                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
                VlViewLauncher visualLinkLandingActivity = new VlViewLauncher(infoPushActivity, IPEEmptyActivity.getPayloadData(infoPushActivity), IPEEmptyActivity.getServiceData(infoPushActivity).getRemark());

                if (IPEEmptyActivity.getServiceData(infoPushActivity) != null) {
                    // 만료된 푸시면 자동 종료
                    if (shouldFinish()) {
                        IPEEmptyActivity.releaseReceiverOf(infoPushActivity);
                        this.infoPushActivity.finish();
                        return;
                    }

                    String promotionLink = IPEEmptyActivity.getServiceData(infoPushActivity).getPhoneNumber();

                    // A match on the first decoded value opens the full view with the image path
                    // on Android 11 and later, or the short view on Android 8 to 10. A match on
                    // the second value opens the brief view on Android 8 and later. Any other
                    // value, or an older OS, opens nothing.
                    if (promotionLink.equalsIgnoreCase(StringDecoder.decode(""))) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            visualLinkLandingActivity.openVlFull(
                                    IPEEmptyActivity.getServiceData(infoPushActivity).getDisplayName()
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getImagePath()
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getMessage()
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getSubject()
                                    , IPEEmptyActivity.isCallEnded(infoPushActivity)
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getRetryCount()
                            );
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            visualLinkLandingActivity.openVlShort(
                                    IPEEmptyActivity.getServiceData(infoPushActivity).getDisplayName()
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getMessage()
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getSubject()
                                    , IPEEmptyActivity.isCallEnded(infoPushActivity)
                                    , IPEEmptyActivity.getServiceData(infoPushActivity).getRetryCount()
                            );
                        }
                    } else if (promotionLink.equalsIgnoreCase(StringDecoder.decode("")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // 브리프 VL 랜딩 뷰를 띄운다
                        visualLinkLandingActivity.openVlBrief(IPEEmptyActivity.getServiceData(infoPushActivity).getBriefInfo(), IPEEmptyActivity.isCallEnded(infoPushActivity), IPEEmptyActivity.getServiceData(infoPushActivity).getRetryCount());
                    }
                }
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
        // Reached after a non-matching action, an opened view or a logged exception, so the
        // receiver is released and the activity finished after one broadcast; the expired path
        // does the same before it returns.
        IPEEmptyActivity.releaseReceiverOf(infoPushActivity);
        infoPushActivity.finish();
    }
}
