/*
 * Builds and starts a permission request. Builder collects the context, permissions, request code,
 * rationale text and UI type, and build() yields a PermissionUtil. Its PermissionRequest launches
 * PermissionActivity unless the caller supplied a custom request. The default launch tries a
 * plugin, then an LPCFragmentActivity, then a plain startActivity, and only the first two can
 * receive the activity's result. responsePermission hands the stored permissions and a result flag
 * to the PermissionResponse. The check methods return the permissions still missing, using the
 * overlay setting for SYSTEM_ALERT_WINDOW.
 */
package com.bralavio.lemp.core.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.view.fragment.LPCFragmentActivity;

import java.util.ArrayList;

public class PermissionUtil
{
    private PermissionRequest mRequest;
    private PermissionResponse mResponse;
    private String[] mRequestPermission;
    private Context mContext;
    private int mRequestCode;
    private String mRationaleMessage;
    private String mDescription;
    private int mRationaleUI;
    private LPCPlugin mPlugin;
    /**
     * Values for the rationale UI extra that PermissionActivity reads.
     */
    public static final int TYPE_DIALOG_AND_SETTINS = 0;
    public static final int TYPE_DIALOG_ONLY = 1;
    public static final int TYPE_TOAST = 2;
    /**
     * Message codes posted by PermissionActivity and dispatched by PermissionHandler.
     */
    public static final int MSG_FINISH = 18914;
    public static final int MSG_SHOW_DIALOG = 18915;
    public static final int MSG_SHOW_SYSTEM_ALERT_DIALOG = 18916;
    /**
     * Intent extra keys shared by the launching intent and PermissionActivity. PERMISSION_GRANTED
     * carries the boolean result back.
     */
    public static final String RATIONALE_UI = "rationale_ui";
    public static final String RATIONALE_MESSAGE = "rationale_message";
    public static final String PERMISSION_DESCRIPTION = "permission_description";
    public static final String REQUEST_CODE = "request_code";
    public static final String PERMISSIONS = "permissions";
    public static final String PERMISSION_GRANTED = "permission_granted";
    /**
     * Request code for the overlay settings screen, matched in
     * PermissionActivity.onActivityResult.
     */
    public static final int PERMISSION_OVERLAY = 18913;
    public static final int PERMISSION_REQUEST = 18916;

    /**
     * Returns the missing permissions in input order, and an empty array when all are in place.
     * Example: {CAMERA, SYSTEM_ALERT_WINDOW} with the camera granted and overlays off yields
     * {SYSTEM_ALERT_WINDOW}.
     */
    public static String[] hasPermissions(Context context, String[] permissions)
    {
        ArrayList<String> permissionsNeeded = new ArrayList<>(permissions.length);
        for (String permission : permissions)
        {
            // The overlay grant is read from Settings.canDrawOverlays rather than
            // checkSelfPermission.
            if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            {
                if (!Settings.canDrawOverlays(context))
                    permissionsNeeded.add(permission);
            }
            else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Runtime", "checkPermission, need permission = " + permission);
                permissionsNeeded.add(permission);
            }
        }

        return permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
    }

    /**
     * The settings screen's return reaches the given activity's onActivityResult with
     * PERMISSION_OVERLAY.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestOverlayPermission(Activity act)
    {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        act.startActivityForResult(intent, PERMISSION_OVERLAY);
    }

    public String[] checkPermission()
    {
        return checkPermissions(mContext, mRequestPermission);
    }

    /**
     * Works like hasPermissions, except that the overlay check uses the stored mContext while the
     * other checks use the argument.
     */
    public String[] checkPermissions(Context context, String[] permissions)
    {
        ArrayList<String> permissionsNeeded = new ArrayList<>(permissions.length);
        for (String permission : permissions)
        {
            if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            {
                if (!Settings.canDrawOverlays(mContext))
                    permissionsNeeded.add(permission);
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Runtime", "checkPermission, need permission = " + permission);
                permissionsNeeded.add(permission);
            }
        }

        return permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
    }

    public int getRequestCode()
    {
        return mRequestCode;
    }

    /**
     * build() sets a request in every case, so this records the permissions for
     * responsePermission, replacing the builder's list, and starts the request.
     */
    public void requestPermission(Context context, String[] permissions)
    {
        if (mRequest != null)
        {
            mRequestPermission = permissions;
            mRequest.startRequest(context, permissions);
        }
    }

    /**
     * Reports the result with the stored context and the last requested permissions. It is dropped
     * when no PermissionResponse was set.
     */
    public void responsePermission(boolean result)
    {
        if (mResponse != null)
            mResponse.response(mContext, mRequestPermission, result);
    }

    private PermissionUtil(Builder builder)
    {
        mContext = builder.mContext;
        mRequestPermission = builder.mRequestPermission;
        mRequestCode = builder.mRequestCode;
        mDescription = builder.mDescription;
        mRationaleMessage = builder.mRationaleMessage;
        mRationaleUI = builder.mRationaleUI;
        mResponse = builder.mResponse;
        mPlugin = builder.mPlugin;
        // The default request reads mRequestCode and the rationale fields when it runs, so it uses
        // the values copied above. The permissions come from its own argument.
        if (builder.mRequest == null)
        {
            mRequest = new PermissionRequest()
            {
                @Override
                public void startRequest(Context context, String[] mRequestPermission)
                {
                    // Packs the settings under the keys PermissionActivity reads in onCreate.
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putExtra(PermissionUtil.PERMISSIONS, mRequestPermission);
                    intent.putExtra(PermissionUtil.REQUEST_CODE, mRequestCode);
                    intent.putExtra(PermissionUtil.RATIONALE_MESSAGE, mRationaleMessage);
                    intent.putExtra(PermissionUtil.PERMISSION_DESCRIPTION, mDescription);
                    intent.putExtra(PermissionUtil.RATIONALE_UI, mRationaleUI);
                    if (mPlugin != null)
                        mPlugin.startActivityForResultFromPlugin(intent, mRequestCode);
                    else if (context instanceof LPCFragmentActivity)
                        ((LPCFragmentActivity) context).startActivityForResult(intent, mRequestCode);
                    else
                        context.startActivity(intent);
                }
            };
        }
        else
            mRequest = builder.mRequest;
    }

    public interface PermissionRequest
    {
        void startRequest(Context context, String[] mRequestPermission);
    }

    public interface PermissionResponse
    {
        void response(Context context, String[] permissions, boolean result);
    }

    /**
     * Only the context and permissions are required. An unset request code stays 0, and an unset
     * rationale UI stays 0, which equals TYPE_DIALOG_AND_SETTINS.
     */
    public static class Builder
    {
        PermissionRequest mRequest;
        PermissionResponse mResponse;
        Context mContext;
        String[] mRequestPermission;
        int mRequestCode;
        String mRationaleMessage;
        String mDescription;
        int mRationaleUI;
        boolean isActivity;
        LPCPlugin mPlugin;

        public Builder(Context context, String[] request_permission)
        {
            mRequestPermission = request_permission;
            mContext = context;
            isActivity = false;
        }

        public PermissionUtil build()
        {
            return new PermissionUtil(this);
        }

        public Builder isActivity()
        {
            isActivity = true;
            return this;
        }

        public Builder setDescription(String description)
        {
            mDescription = description;
            return this;
        }

        public Builder setPlugIn(LPCPlugin plugin)
        {
            mPlugin = plugin;
            return this;
        }
        public Builder setRationaleMessage(String rationale_message)
        {
            mRationaleMessage = rationale_message;
            return this;
        }

        public Builder setRationaleUI(int rationaleUI)
        {
            mRationaleUI = rationaleUI;
            return this;
        }

        /**
         * A custom request replaces the default launch of PermissionActivity.
         */
        public Builder setRequest(PermissionRequest request)
        {
            mRequest = request;
            return this;
        }

        public Builder setRequestCode(int request_code)
        {
            mRequestCode = request_code;
            return this;
        }

        public Builder setResponse(PermissionResponse response)
        {
            mResponse = response;
            return this;
        }
    }
}
