/*
 * Shows the request's message as a toast posted to the handler, with no reply to the page.
 */
package com.bralavio.lemp.core.plugin;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMessagePlugin extends LPCPlugin{
	private final String PARAM = "param";
	public ShowMessagePlugin() {

	}

	@Override
	protected void executeWithParam(JSONObject obj) {
		try {
			JSONObject param = obj.getJSONObject(PARAM);
			// A missing message shows an empty toast.
			String message="";
			if(param.has("message"))
				message = param.getString("message");
				
			String duration="";
			if(param.has("duration"))
				duration = param.getString("duration");
			
			// Only the exact string "long" selects 1, Toast.LENGTH_LONG; anything else, including
			// a missing duration, keeps 0, Toast.LENGTH_SHORT.
			int nDuration = 0;
			if(duration.equals("long"))
				nDuration = 1;
			
			final String strMessage = message;
			final int duraionObj = nDuration;
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), strMessage, duraionObj).show();
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
}
