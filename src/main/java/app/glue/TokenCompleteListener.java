package app.glue;

import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pririra.launcher.PushTokenThread;
import com.pririra.util.DebugLog;

// Firebase 토큰 요청이 끝나면 새 토큰을 런처 핸들러(2000)로 보낸다.
public class TokenCompleteListener implements OnCompleteListener<String> {
    public final PushTokenThread pushTokenThread;

    public TokenCompleteListener(PushTokenThread pushTokenThread) {
        this.pushTokenThread = pushTokenThread;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            DebugLog.printStack(task.getException());
            return;
        }
        Handler handler = PushTokenThread.getHandler(pushTokenThread);
        if (handler != null) {
            handler.obtainMessage(2000, task.getResult()).sendToTarget();
        }
    }
}
