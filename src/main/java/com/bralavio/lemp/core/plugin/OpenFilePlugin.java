/*
 * Opens a file named in a JSON request, either in the in-app image viewer or in an external app
 * through ACTION_VIEW, and reports the outcome to the listener under the stored callback name.
 * executeWithParam resolves the absolute path first. On API 29 and later, for path types FileUtil
 * does not class as internal data, it asks FileUtil for a content URI string. Otherwise it checks
 * the File on disk and builds a URI from FileProvider, a file URI or the local file provider. Both
 * branches launch with startActivityForResultFromPlugin, and onActivityResult turns the returned
 * request code into the callback payload, reading the callback field set earlier.
 */
package com.bralavio.lemp.core.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.provider.LPCLocalFileProvider;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.view.image.ImageViewerActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFilePlugin extends LPCPlugin {

    private final String TAG = "OpenFilePlugin";
    /**
     * Holds the callback name from executeWithParam until onActivityResult runs. It is empty until
     * a request supplies one, and a request without "callback" keeps the previous value.
     */
    String callback = "";


    @Override
    public void executeWithParam(JSONObject obj) {
        try {
            // JSON 데이터 추출
            JSONObject param = obj.getJSONObject("param");
            if (param.has("callback")) {
                callback = param.getString("callback");
            }

            // Missing keys fall back to empty strings instead of throwing, so getAbsolutePath
            // never receives null from here.
            String target_path = (param.has("target_path")) ? param.getString("target_path") : "";
            String target_path_type = (param.has("target_path_type")) ? param.getString("target_path_type") : "";

            String path = FileUtil.getAbsolutePath(target_path_type, target_path);


            int sdk_int = Build.VERSION.SDK_INT;
            // 10 이상이고 내부 데이터가 아닌 경우 content URI로 처리
            if (sdk_int >= 29 && !FileUtil.isInternalData(target_path_type)) {
                Uri contentUri;
                String contentUriString = FileUtil.getContentUri(getActivity(), target_path_type, path);

                // A null or empty string from getContentUri counts as not found. The callback gets
                // {"result": false}, and no activity is started.
                if (!TextUtils.isEmpty(contentUriString)) {
                    contentUri = Uri.parse(contentUriString);
                } else {
                    Logger.i(TAG, "File Not found : " + path);
                    final JSONObject resultData = new JSONObject();
                    resultData.put("result", false);
                    listener.resultCallback("callback", callback, resultData);
                    return;

                }

                // Images stay in the app. ImageViewerActivity gets the content URI string as
                // "imgName" along with the callback, and its reply returns under SHOW_IMAGE_VIEW.
                if (FileUtil.isImage(path)) {
                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    intent.putExtra("imgName", contentUriString);
                    intent.putExtra("callback", callback);
                    intent.putExtra("useCloseButton", true);
                    startActivityForResultFromPlugin(intent, ActivityRequestCode.SHOW_IMAGE_VIEW);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setFlags replaces any earlier flags, then addFlags adds the read grant so
                    // the receiving app can open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("modal", false);

                    String mime_type = FileUtil.getMimetypeString(path);

                    // The extension is lowercased before comparison, so both "HWP" and "hwp"
                    // override whatever getMimetypeString returned with the fixed
                    // "application/hwp".
                    if (FileUtil.getExt(path).toLowerCase().equals("hwp")) {
                        mime_type = "application/hwp";
                    }
                    intent.setDataAndType(contentUri, mime_type);

                    Logger.i(TAG, contentUri.toString());
                    Logger.i("OA2", "mime_type:" + mime_type);

                    // If no installed app accepts this MIME type, the exception is caught and a
                    // toast naming the type is posted through handler. No result callback is sent
                    // in that case.
                    try {
                        startActivityForResultFromPlugin(intent, ActivityRequestCode.OPEN_FILE);
                    } catch (ActivityNotFoundException e) {
                        final String msg = mime_type + "\n처리 할수 있는 앱을 설치해주세요.";

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } else {
                // 9 이하 또는 내부 데이터
                File file = new File(path);

                // A missing file gets the same {"result": false} reply as the content-URI branch.
                if (file.exists()) {
                    if (FileUtil.isImage(path)) {
                        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                        intent.putExtra("imgName", path);
                        intent.putExtra("callback", callback);
                        intent.putExtra("useCloseButton", true);
                        startActivityForResultFromPlugin(intent, ActivityRequestCode.SHOW_IMAGE_VIEW);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri pdfUri = null;

                        // 외부 저장소 경로면 FileProvider로, 아니면 로컬 파일 프로바이더로 처리
                        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                try {
                                    pdfUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() +
                                            ".provider", file);
                                } catch (IllegalArgumentException e) {
                                    Logger.d(TAG, ".provider가 없어 .fileprovider로 읽음");

                                    pdfUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() +
                                            ".fileprovider", file);
                                }
                            } else {
                                pdfUri = Uri.fromFile(file);
                            }
                        } else {
                            Uri uri = Uri.fromFile(file);
                            // Other paths are rewritten as a content URI under
                            // LPCLocalFileProvider.URI_LOCALFILE. A fixed-length prefix is cut
                            // from the file URI string and the rest of the path is kept. If the
                            // string is shorter than that prefix, substring throws, and the outer
                            // catch only prints the error.
                            pdfUri = Uri.parse("content://" + LPCLocalFileProvider.URI_LOCALFILE + "/" + uri.toString().substring(LPCLocalFileProvider.URI_PREFIX.length() + 7));
                        }

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("modal", false);

                        String mime_type = FileUtil.getMimetypeString(path);

                        if (FileUtil.getExt(path).toLowerCase().equals("hwp")) {
                            mime_type = "application/hwp";
                        }
                        intent.setDataAndType(pdfUri, mime_type);

                        Logger.i(TAG, pdfUri.toString());
                        Logger.i("OA2", "mime_type:" + mime_type);

                        try {
                            startActivityForResultFromPlugin(intent, ActivityRequestCode.OPEN_FILE);
                        } catch (ActivityNotFoundException e) {
                            final String msg = mime_type + "\n처리 할수 있는 앱을 설치해주세요.";

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } else {
                    Logger.i(TAG, "File Not found : " + path);
                    final JSONObject resultData = new JSONObject();
                    resultData.put("result", false);
                    listener.resultCallback("callback", callback, resultData);
                }
            }
        } catch (Exception ex) {
            // Any exception is only printed, including a JSONException from a missing "param". No
            // callback is sent then, so the caller receives no result.
            ex.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        // The payload depends only on requestCode; resultCode is never read. For example, an
        // OPEN_FILE return always reports {"result": true}, even if the user backed out.
        super.onActivityResult(requestCode, resultCode, intent);
        JSONObject data = new JSONObject();
        if (requestCode == ActivityRequestCode.SHOW_IMAGE_VIEW) {
            try {
                // The image viewer's reply is read as a JSON string under "message". If parsing
                // fails, the empty object created above is sent instead.
                data = new JSONObject(intent.getStringExtra("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.resultCallback("callback", callback, data);
        } else if (requestCode == ActivityRequestCode.OPEN_FILE) {
            try {
                data.put("result", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.resultCallback("callback", callback, data);
        }
    }
}
