/*
 * Runs one permission request as a screen of its own. It reads the permissions and rationale
 * settings from its launch intent, asks Android for the ordinary permissions, and handles
 * SYSTEM_ALERT_WINDOW separately through the overlay settings screen. Each step posts a message to
 * PermissionHandler, which later calls showRationaleDialog, showSystemAlertDialog or
 * finishWithResult. The flags permissionDenied, showOverlayDialog and settingsOpened carry state
 * between the permission callback, the dialogs' shared dismiss listener, onActivityResult and
 * onResume. Together they decide whether the next step is a rationale dialog, the overlay dialog,
 * or finishing with a PERMISSION_GRANTED extra.
 */
package com.bralavio.lemp.core.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bralavio.lemp.core.R;
import com.bralavio.lemp.core.util.res.RUtil;

import java.util.ArrayList;

public class PermissionActivity extends Activity
{
    String[] permissions;
    /**
     * The input minus SYSTEM_ALERT_WINDOW, i.e. what was passed to requestPermissions. It stays
     * null when only the overlay was asked for, and then the dismiss listener reports false.
     */
    String[] pendingPermissions;
    int requestCode;
    String rationaleMessage;
    String description;
    /**
     * TYPE_DIALOG_AND_SETTINS, TYPE_DIALOG_ONLY, TYPE_TOAST, or -1 when the extra is absent. Only
     * TYPE_DIALOG_AND_SETTINS adds the settings button, and only TYPE_TOAST swaps the dialog for a
     * toast.
     */
    int rationaleUi;
    /**
     * Set when any permission in the last result was denied. It is cleared when the rationale
     * dialog is built or the toast path runs.
     */
    boolean permissionDenied;
    /**
     * Records that SYSTEM_ALERT_WINDOW was part of the request, and is never cleared afterwards.
     */
    boolean hasOverlayPermission;
    PermissionHandler handler;
    AlertDialog dialog;
    /**
     * Means the overlay dialog is still owed. It is cleared as soon as that dialog is built, so
     * the dialog's own dismissal moves on instead of reopening it.
     */
    boolean showOverlayDialog;
    boolean requestPending = false;
    /**
     * Set when a settings screen is opened from a dialog. It makes the dismiss listener return
     * early, and onResume replays the dismissal once the user comes back.
     */
    boolean settingsOpened = false;

    /**
     * Decides the next step whenever a dialog closes. An outstanding denial reopens the rationale,
     * and an owed overlay dialog is shown next. Otherwise the screen finishes with the current
     * grant state.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            Message msg = Message.obtain();
            boolean result = false;
            // Pressing the settings button dismisses the dialog as well. That dismissal is ignored
            // here and handled in onResume or onActivityResult instead.
            if (settingsOpened)
                return;
            if (permissionDenied)
            {
                handler.sendEmptyMessage(PermissionUtil.MSG_SHOW_DIALOG);
            }
            else
            {
                if (showOverlayDialog)
                {
                    handler.sendEmptyMessage(PermissionUtil.MSG_SHOW_SYSTEM_ALERT_DIALOG);
                }
                else
                {
                    if (pendingPermissions != null)
                    {
                        String[] permissionsNeeded = PermissionUtil.hasPermissions(PermissionActivity.this, pendingPermissions);
                        // Example: pending {CAMERA} with the camera granted and no overlay
                        // requested gives true. If the overlay was requested but canDrawOverlays
                        // is false, the result stays false.
                        if(pendingPermissions != null &&
                          permissionsNeeded.length == 0 &&
                          (!hasOverlayPermission || Settings.canDrawOverlays(PermissionActivity.this)))
                        {
                            result = true;
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(PermissionUtil.PERMISSION_GRANTED, result);
                    msg.obj = intent;
                    msg.what = PermissionUtil.MSG_FINISH;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * SYSTEM_ALERT_WINDOW goes through the overlay settings screen rather than requestPermissions,
     * so here it only sets the overlay flags. All other permissions are requested in one call.
     */
    private void processPermissions(String[] permissions)
    {
        ArrayList<String> requestPermission = new ArrayList<>();
        for(String permission : permissions)
        {
            if(!permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            {
                requestPermission.add(permission);
            }
            else
            {
                hasOverlayPermission = true;
                showOverlayDialog = true;
            }
        }
        int size = requestPermission.size();
        if(size > 0)
        {
            String[] convertPermission = requestPermission.toArray(new String[size]);
            requestRuntimePermissions(convertPermission, requestCode);
            // The grant result arrives later in onRequestPermissionsResult, so setting this after
            // the call still happens before it is read.
            pendingPermissions = convertPermission;
        }
        else
        {
            // With only the overlay requested, the rationale dialog comes first. Its dismissal
            // then sees showOverlayDialog and posts the overlay dialog.
            if(showOverlayDialog)
            {
                handler.sendEmptyMessage(PermissionUtil.MSG_SHOW_DIALOG);
            }
        }
    }

    public void showRationaleDialog()
    {
        // If a dialog is already up it is only dismissed, and its dismiss listener drives the next
        // step instead of a second dialog being stacked.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            return;
        }
        // Cleared before showing, so dismissing this rationale moves on rather than reopening it.
        permissionDenied = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setMessage(rationaleMessage).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });
        if(rationaleUi == PermissionUtil.TYPE_DIALOG_AND_SETTINS)
        {
            builder.setNegativeButton("설정", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Set before leaving, so the automatic dismissal of this dialog does not
                    // finish the screen while the user is in settings.
                    settingsOpened = true;
                    try
                    {
                        // Opens this app's details page. The general app list is the fallback when
                        // that screen cannot be found.
                        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                        startActivity(settingIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Intent settingIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(settingIntent);
                    }
                }
            });

        }
        dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case PermissionUtil.PERMISSION_OVERLAY:
                // onActivityResult runs before onResume, so clearing the flag here stops onResume
                // from replaying the dismissal and finishing a second time.
                settingsOpened = false;
                String[] permissionsNeeded = pendingPermissions != null
                        ? PermissionUtil.hasPermissions(this, pendingPermissions) : new String[0];
                boolean result = false;
                // True only when overlays are now allowed and no pending ordinary permission is
                // missing. With none pending, the overlay alone decides.
                if (Settings.canDrawOverlays(this) && permissionsNeeded != null &&
                    permissionsNeeded.length == 0)
                {
                    result = true;
                }

                Message msg = Message.obtain();
                Intent intent = new Intent();
                intent.putExtra(PermissionUtil.PERMISSION_GRANTED, result);
                msg.obj = intent;
                msg.what = PermissionUtil.MSG_FINISH;
                handler.sendMessage(msg);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Created before processPermissions so the first step can be posted to it.
        handler = new PermissionHandler(this);
        Intent intent =getIntent();
        permissions = intent.getStringArrayExtra(PermissionUtil.PERMISSIONS);
        // -1 when missing. onRequestPermissionsResult ignores any result whose code differs from
        // this value.
        requestCode = intent.getIntExtra(PermissionUtil.REQUEST_CODE, -1);
        rationaleMessage = intent.getStringExtra(PermissionUtil.RATIONALE_MESSAGE);
        description = intent.getStringExtra(PermissionUtil.PERMISSION_DESCRIPTION);
        rationaleUi = intent.getIntExtra(PermissionUtil.RATIONALE_UI, -1);

        processPermissions(permissions);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing runs the dismiss listener. If a settings screen caused the pause, the
        // listener returns early because settingsOpened is set.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == this.requestCode)
        {
            int permissionCount = permissions.length;
            requestPending = false;
            Log.d("Runtime", "onRequestPermissionResult");
            // An empty result, as for a cancelled request, counts as not granted. Example: results
            // GRANTED, DENIED give result false and set permissionDenied.
            boolean result = permissionCount > 0;
            for(int i = 0; i < permissionCount ; i++)
            {
                String permission = permissions[i];
                int granted = grantResults[i];
                Log.d("Runtime", "onRequestPermissionResult " + permission + ", result = " + granted);
                if(granted == PackageManager.PERMISSION_DENIED)
                {
                    permissionDenied = true;
                    result = false;
                }
            }
            if(permissionDenied)
            {
                // The toast path reports the denial without a dialog. It then shows the overlay
                // dialog if one was requested, otherwise it finishes with false.
                if(rationaleUi == PermissionUtil.TYPE_TOAST)
                {
                    // Cleared so the overlay dialog's later dismissal finishes instead of showing
                    // the rationale.
                    permissionDenied = false;
                    Toast.makeText(this, rationaleMessage, Toast.LENGTH_SHORT).show();
                    if(hasOverlayPermission)
                    {
                        handler.sendEmptyMessage(PermissionUtil.MSG_SHOW_SYSTEM_ALERT_DIALOG);
                    }
                    else
                    {
                        Message msg = Message.obtain();
                        Intent intent = new Intent();
                        intent.putExtra(PermissionUtil.PERMISSION_GRANTED, result);
                        msg.obj = intent;
                        msg.what = PermissionUtil.MSG_FINISH;
                        handler.sendMessage(msg);
                    }
                }
                else
                {
                    handler.sendEmptyMessage(PermissionUtil.MSG_SHOW_DIALOG);
                }
            }
            else
            {
                if(showOverlayDialog)
                {
                    handler.sendEmptyMessage(PermissionUtil.MSG_SHOW_SYSTEM_ALERT_DIALOG);
                }
                else
                {
                    Message msg = Message.obtain();
                    Intent intent = new Intent();
                    intent.putExtra(PermissionUtil.PERMISSION_GRANTED, result);
                    msg.obj = intent;
                    msg.what = PermissionUtil.MSG_FINISH;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Back from a settings screen, the flag is cleared and the dismissal replayed, so the
        // listener rechecks permissions and chooses the next step.
        if (settingsOpened)
        {
            settingsOpened = false;
            dismissListener.onDismiss(dialog);
        }
    }

    private void requestRuntimePermissions(String[] permissions, int requestCode)
    {
        requestPending = true;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Without an intent the screen finishes with no result set. Passing 0, 0 turns off the closing
     * animation.
     */
    public void finishWithResult(Intent intent)
    {
        if(intent != null)
            setResult(RESULT_OK , intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Uses the same guard as the rationale dialog. With showOverlayDialog cleared, closing this
     * dialog with the confirm button finishes the request unless a denial is still outstanding.
     */
    public void showSystemAlertDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            return;
        }
        showOverlayDialog = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setMessage(getString(RUtil.getStringR(this, "permission_location_system_window"))).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        }).setNegativeButton("설정", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    showOverlayDialog = false;
                    settingsOpened = true;
                    // Started for a result so the return lands in onActivityResult under
                    // PERMISSION_OVERLAY. If only the app list can be opened, settingsOpened stays
                    // set and onResume replays the dismissal instead.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), PermissionUtil.PERMISSION_OVERLAY);
                }
                catch (ActivityNotFoundException e)
                {
                    Intent settingIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(settingIntent);
                }
            }
        });

        dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
