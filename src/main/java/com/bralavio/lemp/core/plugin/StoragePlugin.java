/*
 * Writes or removes key-value entries in the manager's F and M storages, as chosen by the request
 * id. No reply is sent to the page, and an unknown id does nothing.
 */
package com.bralavio.lemp.core.plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoragePlugin extends LPCPlugin {
	private final String COMMAND_ID = "id";
	private final String PARAM = "param";
	private final String DATA = "data";
	private final String KEY = "key";
	private final String VALUE = "value";
	/**
	 * Holds the param of the latest request; each helper overwrites it before reading data.
	 */
	private JSONObject param;

	public StoragePlugin() {
	}

	private void removeFStorage(JSONObject obj) throws JSONException {
		// Without param nothing happens; with param but no data array, getJSONArray throws and the
		// error is only printed.
		if (obj.has(PARAM)) {
			param = obj.getJSONObject(PARAM);
			JSONArray data = param.getJSONArray(DATA);
			for (int i = 0; i < data.length(); i++) {
				// Each entry of data is a key converted to text, so the number 5 removes "5".
				getManager().removeFStoage(data.get(i).toString());
			}
		}
	}

	private void removeMStorage(JSONObject obj) throws JSONException {
		if (obj.has(PARAM)) {
			param = obj.getJSONObject(PARAM);
			JSONArray data = param.getJSONArray(DATA);
			for (int i = 0; i < data.length(); i++) {
				getManager().removeMStorage(data.get(i).toString());
			}
		}
	}

	private void setFStorage(JSONObject obj) throws JSONException {
		if (obj.has(PARAM)) {
			param = obj.getJSONObject(PARAM);
			JSONArray data = param.getJSONArray(DATA);
			for (int i = 0; i < data.length(); i++) {
				// Each entry must be an object with key and value, and both become text: value
				// true is stored as "true", and a nested object as its JSON text. If an entry
				// fails partway, the entries before it have already been written.
				getManager().setFStorage(data.getJSONObject(i).get(KEY).toString(),
						data.getJSONObject(i).get(VALUE).toString());
			}
		}
	}

	private void setMStorage(JSONObject obj) throws JSONException {
		if (obj.has(PARAM)) {
			param = obj.getJSONObject(PARAM);
			JSONArray data = param.getJSONArray(DATA);
			for (int i = 0; i < data.length(); i++) {
				getManager().setMStorage(data.getJSONObject(i).get(KEY).toString(),
						data.getJSONObject(i).get(VALUE).toString());
			}
		}
	}

	@Override
	public void executeWithParam(JSONObject obj) {
		try {
			String cmd = obj.getString(COMMAND_ID);
			if (cmd.equals("SET_FSTORAGE")) {
				setFStorage(obj);
			} else if (cmd.equals("SET_MSTORAGE")) {
				setMStorage(obj);
			} else if (cmd.equals("REMOVE_FSTORAGE")) {
				removeFStorage(obj);
			} else if (cmd.equals("REMOVE_MSTORAGE")) {
				removeMStorage(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
