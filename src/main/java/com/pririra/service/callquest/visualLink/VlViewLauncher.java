package com.pririra.service.callquest.visualLink;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.DebugLog;

import app.glue.StringDecoder;

/**
 * 비주얼 링크를 VLView 로 연다.
 * 앱 링크(패키지, 액티비티, 파라미터)와 웹 링크(URL)를 VLView 의 extra 로 넘긴다.
 * 브리프 VL 랜딩 페이지(openVlBrief)는 같은 extra 로 VLWebView 에서 연다.
 */
public class VlViewLauncher {

    private final Context context;
    private final CallQuestPayloadData payloadData;
    private final String remark;

    public VlViewLauncher(Context context, CallQuestPayloadData payloadData, String remark) {
        this.context = context;
        this.payloadData = payloadData;
        this.remark = remark;
    }

    public void showVisualLink(String packageName, String className, String data, String download, boolean keepAlive, int index) {
        start(VLView.typePackage, download, packageName, className, data, keepAlive, index);
    }

    public void showVisualLinkLegacy(String packageName, String data, String download, boolean keepAlive, int index) {
        start(VLView.typePackage, download, packageName, null, data, keepAlive, index);
    }

    public void showTitleLink(String url, boolean keepAlive, int index) {
        start(VLView.typeUrl, url, null, null, null, keepAlive, index);
    }

    public void openVlFull(String packageName, String className, String data, String download, boolean keepAlive, int index) {
        showVisualLink(packageName, className, data, download, keepAlive, index);
    }

    public void openVlShort(String packageName, String data, String download, boolean keepAlive, int index) {
        showVisualLinkLegacy(packageName, data, download, keepAlive, index);
    }

    public void openVlBrief(String url, boolean keepAlive, int index) {
        Intent intent = buildIntent(context, payloadData, remark, VLView.typeUrl, url, null, null, null, keepAlive, index);
        start(intent.setClass(context, VLWebView.class));
    }

    static Intent buildIntent(Context context, CallQuestPayloadData payloadData, String remark, String type, String uri,
                              String packageName, String className, String data, boolean keepAlive, int index) {
        Intent intent = new Intent(context, VLView.class);
        intent.putExtra(VLView.vibrateExtraKey, true);
        intent.putExtra(VLView.typeExtraKey, type);
        intent.putExtra(VLView.uriExtraKey, uri);
        intent.putExtra(VLView.urlExtraKey, uri);
        intent.putExtra(VLView.keepAliveExtraKey, keepAlive);
        intent.putExtra(VLView.requestCodeExtraKey, index);
        intent.putExtra(VLView.callIdExtraKey, remark);
        intent.putExtra(VLView.packageExtraKey, packageName);
        intent.putExtra(VLView.classExtraKey, className);
        intent.putExtra(VLView.dataExtraKey, data);
        if (Build.VERSION.SDK_INT >= 33) {
            intent.putExtra(VLView.payloadExtraKey, payloadData);
        } else {
            // below 33 VLView reads the payload from a wrapping bundle
            Bundle bundle = new Bundle();
            bundle.putParcelable(StringDecoder.decode(""), payloadData);
            intent.putExtra(VLView.payloadExtraKey, bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    private void start(String type, String uri, String packageName, String className, String data, boolean keepAlive, int index) {
        start(buildIntent(context, payloadData, remark, type, uri, packageName, className, data, keepAlive, index));
    }

    private void start(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }
}
