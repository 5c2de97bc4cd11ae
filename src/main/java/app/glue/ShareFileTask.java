package app.glue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pririra.service.callquest.visualLink.VLWebView;
import com.pririra.util.DebugLog;

/**
 * VLWebView 의 페이지가 내려주는 파일을 DownloadManager 로 다운로드 폴더에 받는다.
 * 다운로드 완료 / 알림 클릭은 ToastReceiver 가 토스트로 알린다.
 */
public class ShareFileTask {

    /**
     * 외부 클래스 참조 변수
     */
    public final VLWebView view;

    public ShareFileTask(VLWebView view) {
        this.view = view;
    }

    public void execute(String filePath, String fileName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            Context context = view.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(new ToastReceiver(this), filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(new ToastReceiver(this), filter);
            }

            view.getSystemService(DownloadManager.class).enqueue(request);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }
}
