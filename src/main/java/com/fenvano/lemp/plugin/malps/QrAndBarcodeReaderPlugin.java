/*
 * Starts a camera scan for QR codes and barcodes on request and returns the scanned text through
 * the listener. executeWithParam first checks the camera permission with a PermissionUtil built on
 * each call; if permission is missing it only requests it, and the caller has to send the command
 * again. With permission, it stores the callback id and opens CaptureActivity for a result, and
 * onActivityResult turns that result into a result/data pair. Results for the permission request
 * code only produce a toast.
 */
package com.fenvano.lemp.plugin.malps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvano.lemp.util.ExceptionLogger;
import com.fenvano.lemp.view.barcode.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.res.RUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QrAndBarcodeReaderPlugin extends LPCPlugin {

    /**
     * callbackId
     */
    private String callbackId = "";

    /**
     * Permission object
     */
    private PermissionUtil permissionUtil;


    /**
     * 생성자
     */
    public QrAndBarcodeReaderPlugin() {

    }

    @Override
    protected void executeWithParam(JSONObject paramObject) {
        String[] permissions;
        // Rebuilt on every command, so onActivityResult checks with the instance from the latest
        // call; the same string resource serves as both description and rationale.
        permissionUtil = new PermissionUtil.Builder(getActivity(), new String[]{Manifest.permission.CAMERA})
                .setDescription(getActivity().getString(RUtil.getStringR(getActivity(), "permission_camera_rationale")))
                .setRationaleMessage(getActivity().getString(RUtil.getStringR(getActivity(), "permission_camera_rationale")))
                .setRationaleUI(0)
                .setRequestCode(ActivityRequestCode.PERMISSION_REQUEST)
                .setPlugIn(this)
                .setResponse(new PermissionUtil.PermissionResponse() {

                    // Shows the same fixed retry text whatever the value of result, and never
                    // calls back to the caller.
                    @Override
                    public void response(Context context, String[] permissions, boolean result) {
                        String retry = "다시 시도해주세요";

                        Toast.makeText(context, retry, Toast.LENGTH_SHORT).show();
                    }
                })
                .build();

        // A non-empty array is treated as permissions that are still missing.
        permissions = permissionUtil.checkPermission();

        if (permissions != null && permissions.length > 0) {
            // Only the permission is requested here; no scan starts and no callback is sent for
            // this command.
            permissionUtil.requestPermission(getActivity(), permissions);
        } else {
            try {
                // The scan starts only when param contains a callback; without one, nothing opens
                // and nothing is reported.
                if (paramObject.has("param")) {
                    JSONObject parameterData = paramObject.getJSONObject("param");
                    if (parameterData.has("callback")) {
                        callbackId = parameterData.getString("callback");
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        // Extras are added only when present; a flashEnable that is not a boolean
                        // throws, and the exception is logged with no scan, although callbackId
                        // has already changed.
                        if(parameterData.has("flashEnable")) intent.putExtra("flashEnable", parameterData.getBoolean("flashEnable"));
                        if(parameterData.has("mode")) intent.putExtra("mode", parameterData.getString("mode"));
                        // Uses the zxing request code so parseActivityResult recognises the
                        // returned result.
                        startActivityForResultFromPlugin(intent, IntentIntegrator.REQUEST_CODE);
                    }
                }
            } catch (JSONException e) {
                ExceptionLogger.logException(QrAndBarcodeReaderPlugin.class.getSimpleName(), e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for any other request code, which sends permission and
        // unrelated results to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        boolean isSuccess = false;
        String scanData = "";
        JSONObject resultObject = new JSONObject();
        //qr, 바코드 리더
        if (scanResult != null) {
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                // Null contents means the scan ended without data. Example: a scan of ABC123
                // yields {"result":true,"data":"ABC123"}, and a cancel yields
                // {"result":false,"data":""}.
                if (scanResult.getContents() != null) {
                    isSuccess = true;
                    scanData = scanResult.getContents();
                }

                try {
                    resultObject.put("result", isSuccess);
                    resultObject.put("data", scanData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Replies under the callback id stored by the most recent executeWithParam.
                listener.resultCallback("callback", callbackId, resultObject);

            }
        } else {

            if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
                String retry = getActivity().getString(RUtil.getStringR(getActivity(), "permission_run_retry"));
                // Permission is checked again after the request, so the toast says denied while
                // any permission is still missing and retry otherwise.
                String[] permissions = permissionUtil.checkPermission();
                if (permissions != null && permissions.length > 0) {
                    retry = getActivity().getString(RUtil.getStringR(getActivity(), "permission_denied"));
                }
                Toast.makeText(getActivity(), retry, Toast.LENGTH_SHORT).show();
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
}
