/*
 * Opens the file browser screen for a plugin request and reports the chosen file path back through
 * the listener callback. executeWithParam stores the callback name and starts the activity with
 * request code 8211. onActivityResult matches that code and sends the result.
 */
package com.fenvano.lemp.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fenvano.lemp.util.ExceptionLogger;
import com.fenvano.lemp.view.filebrowser.FileBrowserActivity;
import com.bralavio.lemp.core.plugin.LPCPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class FileBrowserPlugin extends LPCPlugin {

	private final String tag = FileBrowserPlugin.class.getSimpleName();
	/**
	 * Kept between executeWithParam and onActivityResult, so the reply goes to the callback named
	 * in the most recent request.
	 */
	private String callbackName = "";

	@Override
	public void executeWithParam(JSONObject jsonRequest) {

		try {

			if (jsonRequest.has("param")) {
				JSONObject jsonObject = jsonRequest.getJSONObject("param");

				if (jsonObject.has("callback"))
					callbackName = jsonObject.getString("callback");
				
				Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
				startActivityForResultFromPlugin(intent, 8211);
			}

		} catch (JSONException e) {
			ExceptionLogger.logException(tag, e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		JSONObject resultObject = new JSONObject();
		String file_path = "";
		
		// Cancellation or a different request code leaves file_path empty while "result" stays
		// true, so callers must check the path itself.
		if (requestCode == 8211 && resultCode == Activity.RESULT_OK) {
			file_path = data.getStringExtra("filePath");
		}else {
			file_path = "";
		}
		
		try {

			resultObject.put("result", true);
			resultObject.put("error_message", "");
			resultObject.put("file_path", file_path);

		} catch (JSONException je) {
			ExceptionLogger.logException(tag, je);
		}

		listener.resultCallback("callback", callbackName, resultObject);

	}//End of onActivityResult method

}
