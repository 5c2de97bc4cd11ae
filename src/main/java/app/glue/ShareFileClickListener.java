package app.glue;

import android.content.DialogInterface;

import com.pririra.service.callquest.visualLink.VLWebView;

import java.io.File;

/**
 * 공유 파일 리스너 필드
 */
public class ShareFileClickListener implements DialogInterface.OnClickListener {
    /**
     * 외부 클래스 참조 변수
     */
    public final VLWebView view;

    public ShareFileClickListener(VLWebView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (VLWebView.getFilePath(view) == null) {
            // 파일 경로를 알 수 없는 경우 즉시 반환한다.
            return;
        }

        new ShareFileTask(view).execute(VLWebView.getFilePath(view), new File(VLWebView.getFilePath(view)).getName());
    }
}
