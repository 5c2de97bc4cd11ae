/*
 * Lets a web-side caller pick one image and get back its file name and byte size as JSON.
 * executeWithParam stores the callback name and asks the hosting SlideFragmentActivity to open its
 * picker. The chosen Uri comes back through the registered UriResultCallback, or through
 * onActivityResult for MEDIA_PICK, and both paths build the same reply with getImageInfo. The
 * reply always has "result" and an "images" array holding at most one entry. It goes to the name
 * kept in callbackName, so a second request made before the first answer overwrites it.
 */
package com.fenvano.lemp.plugin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.plugin.LPCPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadPlugin extends LPCPlugin {
	/**
	 * Shared between the request and the later picker result; onActivityResult sends nothing while
	 * it is still null.
	 */
	String callbackName = null;

	SlideFragmentActivity activity = (SlideFragmentActivity) getActivity();

	@Override
	protected void executeWithParam(JSONObject param) {
		try {
			if (param.has("param")) {
				// A "param" object without "callback" throws here and is caught below, so no
				// picker opens and no reply is sent.
				callbackName = param.getJSONObject("param").getString("callback");
				SlideFragmentActivity activity = (SlideFragmentActivity) getActivity();
				if (activity != null) {
					activity.setUriCallback(new SlideFragmentActivity.UriResultCallback() {
						@Override
						public void onUriResult(Uri result) {
							sendImageResult(result);
						}
					});
					activity.launchUriPicker();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers {"result":false,"images":[]} when getImageInfo returns null, otherwise true with the
	 * one info object in the array.
	 */
	private void sendImageResult(Uri uri) {
		JSONObject result = new JSONObject();
		try {
			JSONObject imageInfo = getImageInfo(uri);
			JSONArray array = new JSONArray();
			if (imageInfo != null) {

				result.put("result", true);
				result.put("images", array);
				array.put(imageInfo);
			} else {
				result.put("result", false);
				result.put("images", array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		listener.resultCallback("callback", callbackName, result);
	}


	/**
	 * url 에서 파일 이름, 용량 얻기
	 */
	public JSONObject getImageInfo(Uri uri) {
		Cursor cursor = null;
		String name = null;

		JSONObject imageInfo = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA, OpenableColumns.SIZE};
			cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
			// Both lookups throw if the provider lacks the column. That exception, a null cursor,
			// or a cursor with no row all end in the catch below, so the method returns null.
			int cNAme = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int cSize = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
			if (cursor.getColumnCount() > 0) {
				cursor.moveToFirst();
				String nameString = cursor.getString(cNAme);
				int size = cursor.getInt(cSize);
				// Keeps only the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
				// "a.jpg".
				name = nameString.substring(nameString.lastIndexOf('/') == -1 ? nameString.length() : nameString.lastIndexOf('/') + 1);
				imageInfo = new JSONObject();
				try {
					imageInfo.put("uri", uri);
					imageInfo.put("filename", name);
					// The size is sent as a decimal string, e.g. 20480 becomes "20480".
					imageInfo.put("size", String.valueOf(size));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imageInfo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		if (requestCode == ActivityRequestCode.MEDIA_PICK) {
			// An error, a cancel and a missing callback name all return without calling the
			// listener.
			if (mIntent == null) {//error
			} else if (resultCode != Activity.RESULT_OK) {//cancel
			} else if (callbackName == null) {
			} else {

				Uri imgUri = mIntent.getData();
				JSONObject result = new JSONObject();
				try {
					JSONObject imageInfo = getImageInfo(imgUri);
					JSONArray array = new JSONArray();
					if (imageInfo != null) {
						result.put("result", true);
						result.put("images", array);
						array.put(imageInfo);
					} else {
						result.put("result", false);
						result.put("images", array);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.resultCallback("callback", callbackName, result);
			}
		}
	}

}
