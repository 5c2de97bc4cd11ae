/*
 * Opens the request's url with whichever app handles ACTION_VIEW for that URI.
 */
package com.bralavio.lemp.core.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebsitePlugin extends LPCPlugin{
	private final String PARAM = "param";
	private final String URL = "url";
	public ShowWebsitePlugin() {}

	@Override
	protected void executeWithParam(JSONObject obj) {
		try {
			JSONObject param = obj.getJSONObject(PARAM);
			String url = param.getString(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			getActivity().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {			
			e.printStackTrace();
		} 
		
	}
}
