/*
 * Runnable that logs a line, initialises the LauncherPririRa singleton with the stored context,
 * and then starts a service with the stored intent. init is called before startService on the same
 * instance. The FCCIntentService field is kept but is not read in run.
 */
package app.glue;

import android.content.Context;
import android.content.Intent;

import com.pririra.launcher.FCCIntentService;
import com.pririra.launcher.LauncherPririRa;
import com.pririra.util.DebugLog;

public class ServiceStartTask implements Runnable {
    public final FCCIntentService service;
    public final Context context;
    public final Intent intent;

    public ServiceStartTask(FCCIntentService service, Context context, Intent intent) {
        this.service = service;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        DebugLog.debug(StringDecoder.decode("") , StringDecoder.decode(""));
        LauncherPririRa.getInstance().init(context);
        LauncherPririRa.getInstance().startService(intent);
    }
}
