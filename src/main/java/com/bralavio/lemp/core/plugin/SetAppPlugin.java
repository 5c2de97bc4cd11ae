/*
 * Handles SET_APP by storing the request's param and passing it to the owning LPCFragment's setApp
 * through the handler. It is skipped while that fragment is showing a popup.
 */
package com.bralavio.lemp.core.plugin;

import androidx.fragment.app.Fragment;

import com.bralavio.lemp.core.view.fragment.LPCFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAppPlugin extends LPCPlugin {
	/**
	 * Shared with the posted task, so a second request that arrives before the task runs replaces
	 * the param the task will see.
	 */
	private JSONObject param;

	private void setApp() throws JSONException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The view is checked again when the task runs; setApp is called only if the view
				// is a Fragment at that moment.
				if (getView() != null && getView() instanceof Fragment) {
					if (getFragment() != null) {
						((LPCFragment) getFragment()).setApp(param);
					}
				}
			}
		});
	}

	@Override
	public void executeWithParam(JSONObject obj) {
		try {
			String cmd = obj.getString("id");
			if (obj.has("param")) {
				param = obj.getJSONObject("param");
				if (cmd.equals("SET_APP")) {
					if (getView() != null) {
						if (getView() instanceof Fragment) {
							if (!(((LPCFragment) getFragment()).showingPopupView)) {
								setApp();
							}
						} else {
							setApp();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
