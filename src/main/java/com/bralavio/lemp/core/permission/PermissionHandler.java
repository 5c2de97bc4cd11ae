/*
 * Turns the three message codes posted by PermissionActivity into calls on that activity, so
 * finishing and dialogs run from the handler's queue rather than inside the callback that posted
 * them. Unknown codes and a null activity are ignored.
 */
package com.bralavio.lemp.core.permission;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class PermissionHandler extends Handler
{
    private PermissionActivity activity;

    PermissionHandler(PermissionActivity act)
    {
        activity = act;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (activity != null)
        {
            switch (msg.what)
            {
                case PermissionUtil.MSG_FINISH:
                    Intent intent = (Intent) msg.obj;
                    activity.finishWithResult(intent);
                    break;
                case PermissionUtil.MSG_SHOW_DIALOG:
                    activity.showRationaleDialog();
                    break;
                case PermissionUtil.MSG_SHOW_SYSTEM_ALERT_DIALOG:
                    activity.showSystemAlertDialog();
                    break;
            }
        }
    }
}
