/*
 * Opens the system media picker for a web request and reports the chosen item back.
 * executeWithParam builds a permission helper once per instance: media read permissions on API 33
 * and later, external storage write below that. If any permission is missing, it saves the
 * callback and asks for access. Otherwise it builds a MIME filter from "type_list" and starts an
 * ACTION_PICK activity. onActivityResult then turns the returned URI into a file record with
 * getImageInfo and sends it in an "images" array, or, after a permission reply, replays the saved
 * request as GET_MEDIA_PICK or reports an error. The callback name and the saved request are
 * instance fields shared by these steps.
 */
package com.bralavio.lemp.core.plugin;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.res.RUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * MediaPick Plugin
 */
public class MediaPickPlugin extends LPCPlugin{
    private static final int PERMISSIONS_REQUEST_STORAGE = 2891;
    private static final String CALLBACK = "callback";

    /**
     * Package-private. onActivityResult reads it and sends nothing for a pick while it is null.
     */
    String callback = null;
    private JSONObject reqObj;
    private PermissionUtil mPermissionUtil = null;
    private final String ERROR_CODE = "error_code";

    /***
     *
     *  @param reqObj request object
     */
    @Override
    protected void executeWithParam(JSONObject reqObj) {
        if(reqObj != null){
            this.reqObj = reqObj;
        }
        
        // Built only on the first call, so the permission list reflects the SDK seen then; later
        // calls, and the permission branch of onActivityResult, reuse this helper.
        if(mPermissionUtil == null){
            String[] localPermissions;
            if(Build.VERSION.SDK_INT >= 33){
                localPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO};
            }else{
                localPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }


            PermissionUtil.Builder builder = new PermissionUtil.Builder(getActivity(), localPermissions);
            String rationale = getActivity().getString(RUtil.getStringR(getActivity(), "permission_storage_rationale"));
            mPermissionUtil = builder.setDescription(rationale)
                    .setRationaleMessage(rationale)
                    .setRationaleUI(0)
                    .setRequestCode(PERMISSIONS_REQUEST_STORAGE)
                    .setPlugIn(this)
                    .build();
        }

        // check permission status
        String[] invalidPerms = mPermissionUtil.checkPermission();

        if(invalidPerms != null && invalidPerms.length != 0){
            // 사용자에게 권한을 요청한다.
            try{
                // Only the callback name is saved before asking; the whole request was already
                // stored above for the replay.
                if(reqObj.has("param")){
                    JSONObject reqParam = reqObj.getJSONObject("param");
                    if(reqParam.has(CALLBACK)){
                        callback = reqParam.getString(CALLBACK);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // No listener call here; the reply is handled in onActivityResult under
            // PERMISSIONS_REQUEST_STORAGE.
            mPermissionUtil.requestPermission(getActivity(), invalidPerms);
        }else{
            try{
                if(reqObj.has("param")){
                    JSONObject reqParam = reqObj.getJSONObject("param");
                    // getString throws when "callback" is absent, so in this branch no picker
                    // opens without a callback name.
                    String callbackStr = reqParam.getString(CALLBACK);
                    callback = callbackStr;

                    // Default filter when "type_list" is missing or empty.
                    String type = "image/*";
                    JSONArray types = new JSONArray();

                    if(reqParam.has("type_list")){
                        types = reqParam.getJSONArray("type_list");
                    }

                    if(types != null && types.length() > 0){
                        type = "";

                        for(int i=0; i<types.length(); i++){
                            String curType = types.getString(i);

                            switch(curType){
                                case "image":
                                    type += "image/* ";
                                    break;
                                case "video":
                                    type += "video/* ";
                                    break;
                                default:
                                    type += curType + " ";
                                    break;
                            }
                        }

                        type = type.trim();
                    }

                    /*
                     *  미디어 선택 화면을 실행한다.
                     */
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // After the trim, a space remains only when two or more entries were listed,
                    // so a single type is set on the intent directly.
                    if(type.contains(" ")){
                        // Several types: use a wildcard type and list the accepted types separately.
                        intent.setType("*/*");
                        // Splitting on one or more spaces turns the example string into three MIME
                        // types.
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, type.split(" +"));
                    }else{
                        intent.setType(type);
                    }
                    // The request code must match the MEDIA_PICK branch in onActivityResult, which
                    // reads the picked URI.
                    startActivityForResultFromPlugin(intent, ActivityRequestCode.MEDIA_PICK);

                    /*
                     *  callback 정보를 저장한다.
                     */
                    intent.putExtra(CALLBACK, callbackStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the content resolver for the URI's row. On API 29 and later it reads DISPLAY_NAME as
     * the file name and gets a path from FileUtil; below 29 it reads the DATA path and cuts the
     * name after the last '/'. Returns null when the query has no columns or any step throws. The
     * size is stored as a string.
     */
    public JSONObject getImageInfo(Uri uri){
        int dataColIdx = -1;
        int sizeColIdx = -1;

        String filePath = "";
        String fileName = null;

        String[] projections;
        int sdkVer = Build.VERSION.SDK_INT;
        if(29 <= sdkVer){
            projections = new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        }else{
            projections = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        }

        JSONObject imgObj = null;
        Cursor cursor = null;
        try{
            /*
             *  해당 URI 의 Cursor 생성 후 컬럼 정보를 가져온다.
             */
            cursor = getActivity().getContentResolver().query(uri, projections, null, null, null);
            if(29 <= sdkVer){
                // getColumnIndex gives -1 for a missing column, while the OrThrow lookups throw
                // into the catch and make the method return null.
                dataColIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                sizeColIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            }else{
                dataColIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                sizeColIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            }
            // Only the first row is read, after moveToFirst.
            if(cursor.getColumnCount() > 0){
                cursor.moveToFirst();

                int imgSize = -1;

                /*
                 *  moveToFirst 를 해야지 dataColIdx 에 대한 데이터가 로우로 밀린다.
                 */
                filePath = cursor.getString(dataColIdx);
                imgSize = cursor.getInt(sizeColIdx);

                // Q 버전 이하이면 filePath 에서 fileName 추출함
                if(29 > sdkVer){
                    int startIndex = filePath.lastIndexOf('/');
                    // For "/storage/DCIM/a.jpg" the last '/' is at 13, giving "a.jpg"; a path with
                    // no '/' gives substring(length), an empty name.
                    fileName = filePath.substring((startIndex == -1) ? filePath.length() : startIndex+1);
                }else{
                    // Q 이상이면 조회한 값이 파일명이다.
                    fileName = filePath;
                    filePath = FileUtil.getFilePathFromURI(getActivity(), uri);
                }

                /*
                 *  파일 정보에 대한 JSON Object 를 구성한다.
                 */
                imgObj = new JSONObject();
                try{
                    imgObj.put("uri", filePath);
                    imgObj.put("filename", fileName);
                    imgObj.put("size", String.valueOf(imgSize));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(null != cursor){
                cursor.close();
            }
        }

        return imgObj;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ActivityRequestCode.MEDIA_PICK){
            if(data != null){
                // -1 is Activity.RESULT_OK; a cancelled pick or missing data sends nothing.
                if(resultCode == -1){
                    if(callback != null){
                        Uri uri = data.getData();

                        JSONObject resultParam = new JSONObject();
                        try{
                            JSONObject imgObj = getImageInfo(uri);
                            JSONArray images = new JSONArray();

                            // images holds at most one entry, since only data.getData() is read;
                            // org.json stores the array by reference, so the put after it still
                            // shows up in resultParam.
                            if(imgObj != null){
                                resultParam.put("result", true);
                                resultParam.put("images", images);

                                images.put(imgObj);
                            }else{
                                resultParam.put("result", false);
                                resultParam.put("images", images);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Sent even when getImageInfo's handling threw, in which case resultParam
                        // carries whatever was put before the failure.
                        listener.resultCallback(CALLBACK, callback, resultParam);
                    }
                }
            }
        }else if(requestCode == PERMISSIONS_REQUEST_STORAGE){
            // 다시 권한 상태를 체크하여 인터페이스를 재실행한다.
            String[] invalidPerms = mPermissionUtil.checkPermission();

            try{
                // 결과 처리에 대한 반환 값을 설정한다.
                String errMessage = "";
                JSONObject result = new JSONObject();
                result.put("result", false);
                // Same three outcomes as LPCPlugin.onPermissionResult, but the replay uses the
                // fixed interface id GET_MEDIA_PICK instead of the request's own id.
                if(invalidPerms != null && invalidPerms.length != 0){
                    errMessage = getActivity().getString(RUtil.getStringR(getActivity(), "permission_denied"));

                    result.put(ERROR_CODE, "RP0002");
                    result.put("error_message", errMessage);
                }else{
                    if(reqObj != null){
                        // Replays the stored request through the manager and returns, with no
                        // toast or callback from here.
                        getManager().executeInterfaceFromID("GET_MEDIA_PICK", reqObj, listener);
                        return;
                    }else{
                        errMessage = this.getActivity().getString(RUtil.getStringR(getActivity(), "permission_run_retry"));

                        result.put(ERROR_CODE, "RP0001");
                        result.put("error_message", errMessage);
                    }
                }

                // 토스트로 반환정보를 알리고 콜백으로도 결과를 전달한다.
                Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
                // send back result(error) to activity
                listener.resultCallback(CALLBACK, callback, result);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
}
