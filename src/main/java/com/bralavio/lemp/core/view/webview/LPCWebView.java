package com.bralavio.lemp.core.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import java.io.File;


/**
 * LEMP 컨텐츠를 표시하는 WebView.<br>
 * Pages talk to native code only through URL loading (ldcc:/// requests caught by
 * LPCWebViewClient); answers come back as javascript: URLs. The view is bound either to an
 * LPCFragment or to an LPCActivity, which receives the file chooser result (request 5174).
 */
public class LPCWebView extends WebView {
    private static final String TAG = "LPCWebView";

    private LPCFragment fragment;
    private LPCActivity activity;
    private boolean loaded = false;

    /**
     * True for the popup web view that shows the notices, set by the launcher fragment.
     */
    public boolean isNoticeWebView = false;

    public LPCWebView(LPCFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        init();
        setWebViewClient(new LPCWebViewClient(fragment, this));
    }

    public LPCWebView(LPCActivity activity) {
        super(activity);
        this.activity = activity;
        init();
        setWebViewClient(new LPCWebViewClient(activity, this));
    }

    /**
     * Rebinds a shared web view (single-webview mode) to another fragment; its client then
     * routes the page's requests to that fragment.
     */
    public void setFragment(LPCFragment fragment) {
        this.fragment = fragment;
        this.activity = null;
        setWebViewClient(new LPCWebViewClient(fragment, this));
    }

    /**
     * Set once GET_DEVICEINFO has answered after a page finished loading (LPCWebViewClient).
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Contents are loaded from file:///android_asset/ or from the app's files (contents
        // modes 1, 2 and 4) and read their own files.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        setBackgroundColor(AppConfig.WEBVIEW_BACKGROUNDCOLOR_NORMAL);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                return showFileChooser(filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * Keeps the page's callback in LPCManager and starts the chooser for result 5174. The
     * fragment (LPCFragment.onActivityResult) or activity (LPCActivity.onActivityResult) that
     * started it hands the chosen files, or the camera image uri, to the callback.
     */
    private boolean showFileChooser(ValueCallback<Uri[]> filePathCallback,
                                    WebChromeClient.FileChooserParams fileChooserParams) {
        Activity host = fragment != null ? fragment.getActivity() : activity;
        if (host == null) {
            return false;
        }

        LPCManager manager = LPCManager.getInstance();
        manager.setFilePathCallbackLollipop(filePathCallback);
        manager.setImageUri(null);

        Intent contentIntent;
        try {
            contentIntent = fileChooserParams.createIntent();
        } catch (Exception e) {
            contentIntent = null;
        }
        if (contentIntent == null) {
            contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.setType("*/*");
        }
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent chooser = Intent.createChooser(contentIntent, fileChooserParams.getTitle());

        // 이미지를 받는 input 이면 카메라 촬영도 선택할 수 있게 한다.
        Intent captureIntent = acceptsImage(fileChooserParams) ? createCaptureIntent(host) : null;
        if (captureIntent != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        }

        try {
            if (fragment != null) {
                fragment.startActivityForResult(chooser, ActivityRequestCode.FILECHOOSER_LOLLIPOP_RESULTCODE);
            } else {
                activity.startActivityForResult(chooser, ActivityRequestCode.FILECHOOSER_LOLLIPOP_RESULTCODE);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            manager.setFilePathCallbackLollipop(null);
            manager.setImageUri(null);
            return false;
        }
        return true;
    }

    private boolean acceptsImage(WebChromeClient.FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams.getAcceptTypes();
        if (types == null || types.length == 0) {
            return true;
        }
        for (String type : types) {
            if (type == null || type.trim().length() == 0 || type.startsWith("image/") || type.equals("*/*")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An ACTION_IMAGE_CAPTURE intent writing into the app's picture directory through the app's
     * FileProvider (authority "<package>.provider", else "<package>.fileprovider"). The target
     * uri is kept with LPCManager.setImageUri, since the camera returns no data. Null when no
     * provider covers the directory or the camera permission is declared but not granted.
     */
    private Intent createCaptureIntent(Context context) {
        if (declaresPermission(context, Manifest.permission.CAMERA)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "capture");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(dir, "LEMP_capture" + System.currentTimeMillis() + ".jpg");

        Uri imageUri = null;
        String[] authorities = {context.getPackageName() + ".provider", context.getPackageName() + ".fileprovider"};
        for (String authority : authorities) {
            try {
                imageUri = FileProvider.getUriForFile(context, authority, imageFile);
                break;
            } catch (Exception e) {
                Logger.d(TAG, "no file provider for capture : " + authority);
            }
        }
        if (imageUri == null) {
            return null;
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        LPCManager.getInstance().setImageUri(imageUri);
        return captureIntent;
    }

    private static boolean declaresPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e);
        }
        return false;
    }
}
