/*
 * Answers web-page requests for device contacts: it makes sure READ_CONTACTS is granted, runs a
 * contact search and sends the matches back as JSON through the listener. executeWithParam stores
 * the request and its callback name before asking for the permission. onActivityResult then hands
 * them to onPermissionResult, so a request made before the grant can still be answered. When the
 * permission is already held, a "GET_CONTACT" id runs getContact at once.
 */
package com.bralavio.lemp.core.plugin;

import android.Manifest;
import android.content.Intent;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.contact.AddressBookListItem;
import com.bralavio.lemp.core.util.contact.SearchHelperForDeviceContact;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 주소록을 브리지한다.
 *
 */
public class ContactPlugin extends LPCPlugin {
	private static final String TAG = "ContactPlugin";

	final String PARAM = "param";
	final String RESULT = "result";

	final String CONTACT_NAME = "contact_name";
	final String PHONE_NUMBER = "phone_number";
	final String TEL_NUMBER = "tel_number";
	final String GROUP_ID = "group_id";
	final String GROUP_NAME = "group_name";
	final String CONTACT_UID = "contact_uid";

	/**
	 * Built on the first executeWithParam call and then reused, so onActivityResult sees the same
	 * instance that requested the permission.
	 */
	private PermissionUtil mPermissionUtil = null;
	/**
	 * Keeps the last non-null request so onActivityResult can read its "id" after the permission
	 * dialog.
	 */
	private JSONObject reqObj;
	private String callback = "";

	public ContactPlugin() {
	}

	private void dismissProgress() throws JSONException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				getProgressDialog().dismiss();
			}
		});
	}

	/**
	 * Reads search_type, search_text and callback from args.param. A missing key throws
	 * JSONException, which executeWithParam catches, so no callback is sent.
	 */
	private void getContact(JSONObject args) throws Exception {
		// 검색 결과를 만듬
		JSONObject resultsObj = new JSONObject();

		String search_type = args.getJSONObject(PARAM).getString("search_type");
		String search_text = args.getJSONObject(PARAM).getString("search_text");
		String callback = args.getJSONObject(PARAM).getString("callback");

		// Each returned item becomes one JSON object in "list". "concurrent" and "title" are
		// always empty strings.
		ArrayList<AddressBookListItem> searchArr = SearchHelperForDeviceContact.getSearchListResult(getActivity(), search_type, search_text);
		int searchCount = searchArr.size();

		JSONArray searchCntArr = new JSONArray();
		for (int i = 0; i < searchCount; i++) {
			JSONObject searchObj = new JSONObject();
			AddressBookListItem findObj = searchArr.get(i);

			searchObj.put("fax_number", findObj.getFaxNumber());
			searchObj.put("deparment", findObj.getDepart());
			searchObj.put("concurrent", "");
			searchObj.put("company_telphone", findObj.getCompanyPhone());
			searchObj.put("title", "");
			searchObj.put("full_name", findObj.getDisplayName());
			searchObj.put("email", findObj.getEmailAddress());
			searchObj.put("mobile_number", findObj.getMobilePhone());
			searchObj.put("company_name", findObj.getCompany());
			searchObj.put("contact_uid", findObj.getUID());
			searchObj.put("contact_box_id", findObj.getBoxPath());

			searchCntArr.put(searchObj);
		}
		// Both counts equal the list size. An empty search gives 0, 0, result true and an empty
		// list.
		resultsObj.put("total_count", searchCount);
		resultsObj.put("contact_count", searchCount);
		resultsObj.put("result", true);
		resultsObj.put("list", searchCntArr);

		listener.resultCallback("callback", callback, resultsObj);
	}

	private void showProgress() throws JSONException{
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(getProgressDialog() != null) {
					getProgressDialog().setTitle("");
					getProgressDialog().setMessage("잠시만 기다려주세요");
					getProgressDialog().show();
				}
			}
		});
	}

	@Override
	public void executeWithParam(JSONObject args) {
		if(args != null) {
			reqObj = args;
		}

		// A non-empty array from checkPermission is passed to requestPermission, so it holds the
		// permissions still to be asked for.
		if(mPermissionUtil == null) {
			String[] permission = {Manifest.permission.READ_CONTACTS};
			mPermissionUtil = new PermissionUtil.Builder(getActivity(), permission)
					                  .setDescription(getActivity().getString(RUtil.getStringR(getActivity(), "permission_phone_rationale")))
					                  .setRationaleMessage(getActivity().getString(RUtil.getStringR(getActivity(), "permission_phone_rationale")))
					                  .setRationaleUI(0)
					                  .setRequestCode(ActivityRequestCode.PERMISSION_REQUEST)
					                  .setPlugIn(this)
					                  .build();
		}

		String[] attachePermission = mPermissionUtil.checkPermission();
		if(attachePermission != null && attachePermission.length != 0 ) {

			try {
				// Saved here because the answer arrives later in onActivityResult, which needs the
				// callback name.
				if(args.has(PARAM)) {
					JSONObject object = args.getJSONObject(PARAM);
					if(object.has("callback")) {
						callback = object.getString("callback");
					}
				}
			} catch (JSONException e) {
				Logger.d(TAG, e.getMessage());
			}

			mPermissionUtil.requestPermission(getActivity(), attachePermission);

		} else {
			try {
				// Only the "GET_CONTACT" id does anything. Other ids are ignored without a reply.
				if(args.getString("id").equals("GET_CONTACT")) {
					getContact(args);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		int permissionCode = requestCode;
		String id = null;
		switch (permissionCode) {
		// Only the permission request code is handled. Other request codes fall through the
		// switch.
		case ActivityRequestCode.PERMISSION_REQUEST:
			try {
				if(reqObj != null) {
					id = reqObj.getString("id");
				}
				onPermissionResult(mPermissionUtil, callback, id, reqObj, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
