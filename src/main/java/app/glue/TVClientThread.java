/*
 * Background thread that checks whether the device is rooted and records a positive result on the
 * TVClientManager. Rooted or not, it then sends empty message 1000 to the manager's handler.
 */
package app.glue;

import com.pririra.service.visualars.textview.TVClientManager;
import com.pririra.util.DeviceUtils;

public class TVClientThread extends Thread {

    // 외부 클래스 참조 변수
    public final TVClientManager manager;

    public TVClientThread(TVClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // 루팅단말일 경우 표시
        if (DeviceUtils.isRooted()) {
            TVClientManager.setRooted(manager, true);
        }

        TVClientManager.getHandler(manager).sendEmptyMessage(1000);
    }
}
