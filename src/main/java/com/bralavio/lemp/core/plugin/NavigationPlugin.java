/*
 * Moves the host to another screen for a web request. It casts the current Activity to
 * LPCFragmentActivity, reads an optional callback and message object from "param", and calls
 * moveView by numeric index when "type" is "index", or by service name and "page_name" otherwise.
 */
package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.view.fragment.LPCFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * NavigationPlugin - 화면 이동에 대한 처리
 */
public class NavigationPlugin extends LPCPlugin {

	@Override
	public void executeWithParam(JSONObject paramObj) {
		try {
			// Only JSONException is caught, so a host that is not an LPCFragmentActivity throws
			// ClassCastException out of this method.
			LPCFragmentActivity lemp = (LPCFragmentActivity)getActivity();
			String serviceName = "";
			String callback = "";
			String msg = "";
			
			if(paramObj.has("service_name")){
            	serviceName = paramObj.getString("service_name");
            }
			
			// "param" and "type" are required; getJSONObject and getString throw JSONException
			// when they are absent, and that exception is only printed.
			JSONObject navigationParams = paramObj.getJSONObject("param");
			if(navigationParams.has("callback")){
				callback = navigationParams.getString("callback");
			}
			
			if(navigationParams.has("message")){
				// The message object is passed as JSON text; it is an empty string when absent.
				msg = navigationParams.getJSONObject("message").toString();
			}
			
			// `type` 이 index 이면 index 로, 아니면 `page_name` 으로 화면 이동
			String type = navigationParams.getString("type");
			if(type.equals("index")){
				lemp.moveView(navigationParams.getInt("index"), callback, msg);
			}else{
				lemp.moveView(serviceName, navigationParams, navigationParams.getString("page_name"), callback, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
