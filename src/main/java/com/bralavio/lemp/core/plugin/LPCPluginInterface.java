/*
 * Callbacks a host calls on a plugin: forwarded activity results and a JSON result hook.
 */
package com.bralavio.lemp.core.plugin;

import android.content.Intent;

import org.json.JSONObject;

public interface LPCPluginInterface {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void result(JSONObject result);
}
