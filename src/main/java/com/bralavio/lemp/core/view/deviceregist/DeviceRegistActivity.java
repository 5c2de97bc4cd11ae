/*
 * Shows a device-registration form inside the shared "activity_main" layout and sends an
 * activation request through LPCManager's "RELOAD_WEB" interface. onCreateContents reads the
 * "usePhone" extra, hides the header and footer, and calls addRegistView, which inflates the form,
 * binds its fields and wires the confirm button through initListeners. The button calls
 * requestActivation, and the reply arrives in httpCallback: on success it stores config and
 * returns RESULT_OK with result=true, and on failure it shows the server's error text. Back
 * returns RESULT_CANCELED. In non-release builds a three-finger touch opens
 * NetworkSettingActivity, whose result can exit or restart the application.
 */
package com.bralavio.lemp.core.view.deviceregist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.DeviceRegistUtil;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.networksetting.NetworkSettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistActivity extends LPCActivity implements View.OnTouchListener {
	private Button confirmButton;
	/**
	 * Root of the inflated form, set in addRegistView; it also receives this activity as its touch
	 * listener.
	 */
	private View registView;
	private EditText phoneNumberInput;
	private EditText authNumberInput;
	/**
	 * Read from the "usePhone" extra; it decides whether the phone field is shown and which phone
	 * value requestActivation sends.
	 */
	private boolean usePhone;
	private String phoneNumber;
	/**
	 * Set while NetworkSettingActivity is open so a repeated three-finger touch cannot stack a
	 * second one; onActivityResult clears it.
	 */
	private boolean settingOpened;
	
	
	/**
	 * Must run after addRegistView has bound confirmButton and registView. Any exception from
	 * requestActivation is printed and swallowed, so the button stays usable.
	 */
	public void initListeners() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DeviceRegistActivity.this.requestActivation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // onTouch returns false, so the form never consumes these touches.
        this.registView.setOnTouchListener(this);
    }

	@Override
	public boolean dispatchTouchEvent(Window.Callback callback, MotionEvent ev) {
		return callback.dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the network-setting screen are handled here; all others go only to
		// super.
		if(requestCode == ActivityRequestCode.NETWORK_SETTING) {
			// Cleared before the result is checked, so the gesture works again even after a
			// cancel.
			this.settingOpened = false;

			if(resultCode == RESULT_OK) {
				// A RESULT_OK reply must carry a non-null Intent with a "type" extra, because both
				// are dereferenced directly.
				String type = data.getStringExtra("type");

				if(type.equals("kill")) {
					try {
						// Builds {"param":{"kill_type":"kill"}} for APPLICATION_EXIT. The
						// completion callback is empty, so the outcome is not observed.
						JSONObject jsonObject = new JSONObject();
						JSONObject jsonParam = new JSONObject();
						jsonObject.put("param", jsonParam);
						jsonParam.put("kill_type", "kill");

						LPCManager.getInstance().executeInterfaceFromID("APPLICATION_EXIT", jsonObject, new CompleteListener() {
							@Override
							public void resultCallback(String message, String data, JSONObject error) {

							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(type.equals("restart") || type.equals("refresh")) {
					try {

						JSONObject jsonObject = new JSONObject();
						JSONObject jsonParam = new JSONObject();
						jsonObject.put("param", jsonParam);
						jsonParam.put("kill_type", "restart");

						LPCManager.getInstance().executeInterfaceFromID("APPLICATION_EXIT", jsonObject, new CompleteListener() {
							@Override
							public void resultCallback(String message, String data, JSONObject error) {

							}
						});

						this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    
	@Override
	public void onBackPressed() {
		// Back always reports result=false with RESULT_CANCELED, which lets the caller tell a
		// skipped registration from finishWithResult's result=true.
		Intent intent = new Intent();
		intent.putExtra("result", false);
		setResult(RESULT_CANCELED, intent);
    	finish();
	}

	@Override
	public void onCreateContents(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = this.getIntent();
		// Must be read before addRegistView, which uses it to shape the form.
		this.usePhone = intent.getBooleanExtra("usePhone", false);

		this.setContentView(RUtil.getLayoutR(this, "activity_main"));
        LPCManager.getInstance().setActivity(this);
        LinearLayout topView = (LinearLayout)this.findViewById(RUtil.getIdR(this, "header_view"));
        LinearLayout mainView = (LinearLayout)this.findViewById(RUtil.getIdR(this, "main_view"));
        LinearLayout bottomView = (LinearLayout)this.findViewById(RUtil.getIdR(this, "bottom_view"));

        // Only main_view stays visible, and it holds the form.
        topView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

		this.addRegistView(mainView);
	}

	@Override
	public void setApp(JSONObject appData) {
		
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getPointerCount is the number of fingers currently down, not a count of taps.
		int tapCount    = ev.getPointerCount();

		// The gesture is ignored in "release" builds and while the settings screen is already
		// open.
		if (tapCount == 3 && !DeviceRegistActivity.this.settingOpened && !LPCInit.BUILD_MODE.equals("release")) {
			DeviceRegistActivity.this.settingOpened = true;

			Intent intent = new Intent(this, NetworkSettingActivity.class);
			// isDev is true only when BUILD_MODE is exactly "dev"; other non-release modes pass
			// false.
			intent.putExtra("isDev", LPCInit.BUILD_MODE.equals("dev"));
			this.startActivityForResult(intent, ActivityRequestCode.NETWORK_SETTING);
		}

		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	
	@Override
	public void callback(String message, String error, String data) {
		
	}
	
	/**
	 * 에러 메세지 출력
	 * 
	 * @param message
	 *            에러 메세지
	 */
	public void showMessageDialog(final String message) {
		// A dialog cannot be attached to a finishing activity's window, so nothing is shown then.
		if (this.isFinishing() == false) {
			// runOnUiThread lets this be called from any thread; on the UI thread it runs at once.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String ok = DeviceRegistActivity.this.getString(RUtil
							.getStringR(getApplicationContext(), "txt_ok"));
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							DeviceRegistActivity.this);
					dlg.setMessage(message).setPositiveButton(ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = dlg.create();
					alert.show();
				}
			});
		}
	}
	
	/**
	 * Saves the phone value under "manual_phone_number", builds the activation message from that
	 * value, the trimmed auth number and the device id, wraps it with trcode "ZZ0005",
	 * read_timeout 10000 and progress=true, and sends it through "RELOAD_WEB". The reply goes to
	 * httpCallback, and exceptions propagate to the button's onClick.
	 */
	public void requestActivation() throws Exception{
		// phoneNumber is only ever set to "" by addRegistView. When usePhone is true the number
		// typed into the phone input is used instead. The branches below all store the same value.
		String phoneNumber = this.usePhone ? this.phoneNumberInput.getText().toString() : this.phoneNumber;

		if(phoneNumber == null) {
			SettingModel.getModel(LPCInit.context).save("manual_phone_number", phoneNumber);
		} else if(phoneNumber.equals("")) {
			SettingModel.getModel(LPCInit.context).save("manual_phone_number", phoneNumber);
		} else if(Build.MODEL.contains("sdk")) {
			SettingModel.getModel(LPCInit.context).save("manual_phone_number", phoneNumber);
		} else {
			SettingModel.getModel(LPCInit.context).save("manual_phone_number", phoneNumber);
		}

		JSONObject json = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		JSONObject info = new JSONObject();
		
		String deviceId = LPCUtil.getDeviceId(this); 
		
		JSONObject message = DeviceRegistUtil.makeActivationTR(phoneNumber, this.authNumberInput.getText().toString().trim(), deviceId);
		
		
		json.put("param", jsonParam);
		jsonParam.put("message", message);
		jsonParam.put("trcode", "ZZ0005");
		jsonParam.put("read_timeout", 10000);
		jsonParam.put("progress", true);
		jsonParam.put("info", info);
		
		// A fresh httpCallback is created for each request.
		LPCManager.getInstance().executeInterfaceFromID("RELOAD_WEB", json, new httpCallback());
	}
	
	/**
	 * This is the only path that returns RESULT_OK.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("result", true);
		setResult(RESULT_OK, intent);
    	finish();
	}
	
	/**
	 * Expects header.result as a boolean. When it is true, body.device_type is stored together
	 * with the phone input. When it is false, header.error_text is shown. A missing key throws a
	 * JSONException that is only printed, so the screen stays open with no message.
	 */
	final class httpCallback implements CompleteListener {
		
		@Override
		public void resultCallback(String message, String error, JSONObject data) {
			try {
				JSONObject header = data.getJSONObject("header");
				boolean result = header.getBoolean("result");
				
				if(result) {
					JSONObject body = data.getJSONObject("body");
					DeviceRegistUtil.setRestryConfig("01234566789");
					
					// Reads the input field directly, even when usePhone is false and the field is
					// invisible.
					String phoneNumber = DeviceRegistActivity.this.phoneNumberInput.getText().toString();
					
					DeviceRegistUtil.setRestryConfig(body.getString("device_type"), phoneNumber);
					DeviceRegistActivity.this.finishWithResult();
				} else {
					String errorMessage = header.getString("error_text");
					DeviceRegistActivity.this.showMessageDialog(errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Inflates "activity_device_regist" into a MATCH_PARENT wrapper inside mainView and binds
	 * views by resource name through RUtil. If an id is absent from the layout, findViewById
	 * returns null and later calls on that view throw.
	 */
	protected void addRegistView(LinearLayout mainView) {
		LinearLayout.LayoutParams params = null;
		LinearLayout viewGroup = new LinearLayout(this);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// registView is assigned inline because the findViewById calls below need it.
		viewGroup.addView(this.registView = LayoutInflater.from(this).inflate(RUtil.getLayoutR(this, "activity_device_regist"), null), params);
		mainView.addView(viewGroup, params);
		
		this.confirmButton = (Button) this.registView.findViewById(RUtil.getR(this, "id", "bt_confirm"));
		this.authNumberInput = (EditText) this.registView.findViewById(RUtil.getR(this, "id", "et_auth_number"));
		this.phoneNumberInput = (EditText) this.registView.findViewById(RUtil.getR(this, "id", "et_phone_number"));
		TextView phoneNumberText = (TextView) this.registView.findViewById(RUtil.getR(this, "id", "tv_phone_number"));
		
		// INVISIBLE keeps the hidden views' layout space. The "" stored here is what
		// requestActivation sends.
		if (!this.usePhone) {
			phoneNumberText.setVisibility(View.INVISIBLE);
			this.phoneNumberInput.setVisibility(View.INVISIBLE);
			this.phoneNumber = "";
		} else {
			
			// 전화번호를 가져오기 위한 인스턴스
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(android.os.Build.VERSION.SDK_INT > 23){
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
				
			}

			// An unknown number leaves the input editable. A known number is shown and locked.
			if(this.phoneNumber == null || "".equals(this.phoneNumber)) {
				this.phoneNumberInput.setEnabled(true);
			} else if(this.phoneNumber.equals("")) {
				this.phoneNumberInput.setEnabled(true);
			} else {
				this.phoneNumberInput.setEnabled(false);
				this.phoneNumberInput.setText(this.phoneNumber);
			}
			
			// 폰넘버 테스트를 위한 디버그 코드
			if(Build.MODEL.contains("sdk")) {
				this.phoneNumberInput.setEnabled(true);
				this.phoneNumberInput.setText("");
			}
		}
		
		// Listeners are wired last, once every view they use is bound.
		this.initListeners();
		
	}
}
