/*
 * Edits the connection, update, contents, logging and device settings held in the shared
 * SettingModel, and keeps up to three named presets as JSON strings in the NetworkPref
 * preferences. On creation the views are filled from the model, then preset buttons are rebuilt
 * from slots save1 to save3. Checking a preset copies its JSON into the views, and the default
 * button does the same with the "default" entry. Saving writes the views back to the model,
 * rewrites the checked preset, and lets the user pick how to leave, returning RESULT_OK with a
 * "type" extra; Back returns RESULT_CANCELED.
 */
package com.bralavio.lemp.core.view.networksetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSettingActivity extends Activity {
	private Context context;

	/**
	 * One editor is shared by every write in this screen, and each write path commits it at once,
	 * so presets and the checked name reach storage synchronously.
	 */
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;

	private RadioGroup settingsGroup;

	private EditText serverIpEdit;
	private EditText serverPortEdit;
	private EditText serverContextEdit;
	private RadioButton serverSslTrue;
	private RadioButton serverSslFalse;

	private EditText updateIpEdit;
	private EditText updatePortEdit;
	private EditText updateContextEdit;
	private RadioButton updateSslTrue;
	private RadioButton updateSslFalse;

	private Spinner logLevelSpinner;
	private ArrayAdapter<CharSequence> logLevelAdapter;
	private ToggleButton logToggle;
	private ToggleButton debugToggle;
	private ToggleButton warnToggle;
	private ToggleButton errorToggle;


	private Spinner resourceSpinner;
	private ArrayAdapter<CharSequence> resourceModeAdapter;
	private EditText contentsIpEdit;
	private EditText contentsPortEdit;
	private EditText contentsContextEdit;
	private RadioButton contentsSslTrue;
	private RadioButton contentsSslFalse;
	private EditText externalRootEdit;


	private RadioButton deviceRegistTrue;
	private RadioButton deviceRegistFalse;

	private RadioButton logViewerTrue;
	private RadioButton logViewerFalse;

	private Button saveButton;
	private Button addButton;
	private Button defaultButton;
	private Button crashLogViewerButton;

	/**
	 * reloadSettingButtons always rebuilds this with exactly three entries, one per slot in order
	 * save1, save2, save3, using an empty object for a missing slot, so list index i matches key
	 * "save" + (i + 1).
	 */
	ArrayList<JSONObject> savedSettings = new ArrayList<JSONObject>();
	/**
	 * Parsed from the "default" preference entry; applySettingAt uses it for any negative index.
	 */
	JSONObject defaultSettings = new JSONObject();

	@Override
	public void onBackPressed() {
		// Reports RESULT_CANCELED with an intent lacking the "type" extra, so the caller can tell
		// backing out apart from a choice made in showChoiceDialog.
		super.onBackPressed();

		Intent intent = new Intent();

		setResult(RESULT_CANCELED, intent);

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.context = this;
		// The no-title feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(RUtil.getLayoutR(this.context, "activity_network_setting"));

		// Mode 0 is the private mode; this file holds the default entry, the three preset slots
		// and the checked preset name.
		prefs = getSharedPreferences("NetworkPref", 0);
		prefsEditor = prefs.edit();

		// Each view is found by resolving its resource name to an id through RUtil.
		serverIpEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Network_AccessIPEditText"));
		serverPortEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Network_AccessPortEditText"));
		serverContextEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_contextRootEditText"));
		serverSslTrue = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioServerSSLTrue"));
		serverSslFalse = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioServerSSLFalse"));

		updateIpEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Network_downloadURLEditText"));
		updatePortEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Network_downloadPortEditText"));
		updateContextEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Network_downloadContextEditText"));
		updateSslTrue = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioUpdateSSLTrue"));
		updateSslFalse = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioUpdateSSLFalse"));

		contentsIpEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Contents_IPEditText"));
		contentsPortEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Contents_PortEditText"));
		contentsContextEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Contents_contextRootEditText"));
		contentsSslTrue = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioContentsSSLTrue"));
		contentsSslFalse = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioContentsSSLFalse"));
		externalRootEdit = (EditText) findViewById(RUtil.getIdR(this.context,"id_configuration_Network_externalResourceUrlEditText"));

		deviceRegistTrue = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioDeviceRegTrue"));
		deviceRegistFalse = (RadioButton) findViewById(RUtil.getIdR(this.context,"radioDeviceRegFalse"));

		logViewerTrue = (RadioButton) findViewById(RUtil.getIdR(this.context,"rb_log_viewer_true"));
		logViewerFalse = (RadioButton) findViewById(RUtil.getIdR(this.context,"rb_log_viewer_false"));

		// The log viewer choice comes only from the model; presets never carry it, so
		// applySettingAt leaves these two buttons alone.
		if(LPCManager.getInstance().getSetting().isLogViewerMenuOn()) {
			logViewerTrue.setChecked(true);
			logViewerFalse.setChecked(false);
		}
		else {
			logViewerFalse.setChecked(true);
			logViewerTrue.setChecked(false);
		}

		logLevelSpinner = (Spinner) findViewById(RUtil.getIdR(this.context,"loglevel_spinner"));
		logLevelSpinner.setPrompt("");
		// Entries come from the log_level array; loadSettingsToViews and applySettingAt select an
		// entry by matching the stored text against these entries.
		logLevelAdapter = ArrayAdapter.createFromResource(this.context, RUtil.getR(this.context,"array","log_level"), android.R.layout.simple_spinner_item);
		logLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		logLevelSpinner.setAdapter(logLevelAdapter);

		logLevelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {//選択されたとき
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {//何も選択されなかったとき
			}
		});

		logToggle = (ToggleButton) findViewById(RUtil.getIdR(this.context,"log_toggleButton"));
		debugToggle = (ToggleButton) findViewById(RUtil.getIdR(this.context,"debug_toggleButton"));
		warnToggle = (ToggleButton) findViewById(RUtil.getIdR(this.context,"warn_toggleButton"));
		errorToggle = (ToggleButton) findViewById(RUtil.getIdR(this.context,"error_toggleButton"));

		resourceSpinner = (Spinner) findViewById(RUtil.getIdR(this.context,"resource_spinner"));
		resourceSpinner.setPrompt("");
		// Entries come from the resource_mode array; the selected entry's text is what saving
		// stores as the contents mode.
		resourceModeAdapter = ArrayAdapter.createFromResource(this.context, RUtil.getR(this.context,"array","resource_mode"), android.R.layout.simple_spinner_item);
		resourceModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resourceSpinner.setAdapter(resourceModeAdapter);

		resourceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {//選択されたとき
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {//何も選択されなかったとき
			}
		});

		settingsGroup = (RadioGroup) findViewById(RUtil.getIdR(this,"rg_settings"));

		// Fires both on user taps and on the programmatic check in reloadSettingButtons, so
		// rebuilding the buttons also pushes the checked preset's values into the views.
		settingsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The settings_tag1 tag holds the preset's position in savedSettings, set when the
				// button was built.
				int index = (Integer) findViewById(group.getCheckedRadioButtonId()).getTag(RUtil.getIdR(NetworkSettingActivity.this.context, "settings_tag1"));

				try {
					// A missing key makes applySettingAt throw partway through; fields set before
					// that key keep their new values, and the exception is only printed.
					applySettingAt(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 保存ボタンイベント
		saveButton = (Button) findViewById(RUtil.getIdR(this.context,"saveButton"));
		saveButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});

		// 一時保存ボタンイベント
		addButton = (Button) findViewById(RUtil.getIdR(this.context,"addButton"));
		addButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				showAddSettingDialog();
			}
		});

		// デフォルトボタンイベント
		defaultButton = (Button) findViewById(RUtil.getIdR(this.context,"defButton"));
		defaultButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// A negative index selects defaultSettings instead of a slot.
					applySettingAt(-1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		crashLogViewerButton = (Button) findViewById(RUtil.getIdR(this.context, "crash_log_viewer_button"));
		crashLogViewerButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Runs the interface registered as GET_CRASH_LOG_VIEWER with an empty
					// parameter object; the result callback ignores its arguments.
					LPCManager.getInstance().executeInterfaceFromID("GET_CRASH_LOG_VIEWER", new JSONObject(), new CompleteListener() {
						@Override
						public void resultCallback(String s, String s1, JSONObject jsonObject) {

						}
					});
				}
				catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// The model fills the views first; the rebuild that follows may check the stored preset,
		// which through the group listener overwrites these values with that preset's.
		loadSettingsToViews();
		
		try {
			reloadSettingButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls see the newest one rather than the
		// one that started the activity.
		setIntent(intent);
	}
	
	/**
	 * Stores the current view values under the first free key in order save1, save2, save3. For
	 * example, with save1 and save3 present, the new preset goes to save2. When all three exist no
	 * slot is written, yet the name still becomes checkedButtonName, and the rebuild then checks
	 * any button bearing that name.
	 */
	private void saveToSlot(String name) throws JSONException {
		JSONObject object = buildSettingJson(name);
		
		if(!(prefs.contains("save1"))) {
			prefsEditor.putString("save1", object.toString());
		}
		else if(!(prefs.contains("save2"))) {
			prefsEditor.putString("save2", object.toString());
		}
		else if(!(prefs.contains("save3"))) {
			prefsEditor.putString("save3", object.toString());
		}
		
		prefsEditor.putString("checkedButtonName", name);
		prefsEditor.commit();
		
		try {
			reloadSettingButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prompts for a preset title on one line; Ok passes the text, possibly empty, to saveToSlot,
	 * and Cancel only closes the dialog.
	 */
	private void showAddSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("저장");
		builder.setMessage("제목을 입력하세요. ( 3글자 이하 )");
		
		final EditText titleEdit = new EditText(NetworkSettingActivity.this);
		
		titleEdit.setSingleLine();
		// Input beyond three characters is dropped by the filter, whether typed or pasted.
		titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		
		builder.setView(titleEdit);
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = titleEdit.getText().toString();
				try {
					saveToSlot(name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	
		builder.show();
	}
	
	/**
	 * Rebuilds the preset buttons from storage. It clears the group, re-parses the default entry
	 * and all three slots into savedSettings, then adds a button and a spacer for each slot that
	 * has a name. Parse errors propagate to the caller, which prints them. A slot whose name
	 * equals checkedButtonName is checked; with duplicate names the last such slot stays checked,
	 * since a radio group holds one check.
	 */
	private void reloadSettingButtons() throws Exception {
		settingsGroup.removeAllViews();
		
		// A fresh list is built so entries from earlier rebuilds never shift the indices.
		savedSettings = new ArrayList<JSONObject>();
		
		defaultSettings = new JSONObject(prefs.getString("default", ""));
		
		if(prefs.contains("save1")) {
			JSONObject object = new JSONObject(prefs.getString("save1", ""));
			savedSettings.add(object);
		}
		else {
			// An empty placeholder keeps positions aligned with slot numbers; it has no name, so
			// no button is made for it.
			JSONObject object = new JSONObject();
			savedSettings.add(object);
		}
		
		if(prefs.contains("save2")) {
			JSONObject object = new JSONObject(prefs.getString("save2", ""));
			savedSettings.add(object);
		}
		else {
			JSONObject object = new JSONObject();
			savedSettings.add(object);
		}
		
		if(prefs.contains("save3")) {
			JSONObject object = new JSONObject(prefs.getString("save3", ""));
			savedSettings.add(object);
		}
		else {
			JSONObject object = new JSONObject();
			savedSettings.add(object);
		}
		
		String checkedName = prefs.getString("checkedButtonName", "");
		
		for(int i = 0; i < savedSettings.size(); i++) {
			if(savedSettings.get(i).has("name")) {
				RadioButton radioButton = new RadioButton(this);
				
				radioButton.setText(savedSettings.get(i).getString("name"));
				// settings_tag1 holds the list index used for applying, and settings_tag2 holds
				// the preference key used for deleting; for i = 1 they are 1 and "save2".
				radioButton.setTag(RUtil.getIdR(context,"settings_tag1"), i);
				radioButton.setTag(RUtil.getIdR(context,"settings_tag2"), "save" + (i + 1));
				
				// 44 dp converted to pixels for the current density, for example 88 px at density
				// 2.0; it serves as both minimum width and height.
				int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
				
				radioButton.setMinWidth(buttonSize);
				radioButton.setHeight(buttonSize);
				
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
				
				radioButton.setPadding(padding, 0, padding, 0);
				
				// An empty 5 dp wide view added after each button spaces the buttons apart in the
				// group.
				LinearLayout layout = new LinearLayout(this);
				
				layout.setLayoutParams(new LinearLayout.LayoutParams(space, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				Drawable background = ResourcesCompat.getDrawable(getResources(), RUtil.getDrawableR(this, "btn_add_settings"), null);
				radioButton.setBackground(background);
				radioButton.setButtonDrawable(getResources().getColor(android.R.color.transparent));
				
				// The click listener applies the preset even when it is already checked, a case in
				// which the group listener would not fire again.
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag(RUtil.getIdR(NetworkSettingActivity.this.context, "settings_tag1"));
						
						try {
							applySettingAt(index);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// After confirmation, removes that slot's key and rebuilds; the freed slot becomes
				// the next one saveToSlot fills, while checkedButtonName is left unchanged.
				radioButton.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						final String slotName = (String) v.getTag(RUtil.getIdR(NetworkSettingActivity.this.context, "settings_tag2"));
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						
						builder.setTitle("삭제");
						builder.setMessage("삭제하시겠습니까?");
						
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefsEditor.remove(slotName);
								prefsEditor.commit();
								
								try {
									reloadSettingButtons();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								dialog.dismiss();
							}
						});
						
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.show();
						
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
				
				settingsGroup.addView(radioButton);
				settingsGroup.addView(layout);
				
				// The check comes after addView because the group assigns the new button an id
				// only when the button is added.
				if(checkedName.equals(savedSettings.get(i).getString("name"))) {
					settingsGroup.check(radioButton.getId());
				}
			}
		}
	}
	
	/**
	 * Copies every field of the shared SettingModel into the views, the reverse of what
	 * saveSettings writes.
	 */
	public void loadSettingsToViews() {

		SettingModel settingModel = LPCManager.getInstance().getSetting();
		
		serverIpEdit.setText(settingModel.getServerIP());
		serverPortEdit.setText(settingModel.getServerPort());
		serverContextEdit.setText(settingModel.getServerContext());
		
		if(settingModel.getServerSSL()) {
			serverSslTrue.setChecked(true);
			serverSslFalse.setChecked(false);
		}
		else {
			serverSslFalse.setChecked(true);
			serverSslTrue.setChecked(false);
		}
		
		updateIpEdit.setText(settingModel.getUpdateIP());
		updatePortEdit.setText(settingModel.getUpdatePort());
		updateContextEdit.setText(settingModel.getUpdateContext());
		
		if(settingModel.getUpdateSSL()) {
			updateSslTrue.setChecked(true);
			updateSslFalse.setChecked(false);
		}
		else {
			updateSslFalse.setChecked(true);
			updateSslTrue.setChecked(false);
		}
		
		logLevelSpinner.setSelection(logLevelAdapter.getPosition(settingModel.getLogLevel()));
		
		// Each web log toggle is on only when its string equals that toggle's own value, "1", "2",
		// "4" or "8"; anything else, such as "0", leaves it off.
		logToggle.setChecked((settingModel.getWebLogLevelLog()).equals("1"));
		debugToggle.setChecked((settingModel.getWebLogLevelDebug()).equals("2"));
		warnToggle.setChecked((settingModel.getWebLogLevelWarn()).equals("4"));
		errorToggle.setChecked((settingModel.getWebLogLevelError()).equals("8"));
		
		String mMode;
		// The model's contents mode is read as a number string and mapped to spinner text; for
		// example, "2" selects "assets", and any value other than 1 to 3 falls to "external".
		if(String.valueOf(1).equals(settingModel.getContentsMode())) {
			mMode = "local";
		}
		else if(String.valueOf(2).equals(settingModel.getContentsMode())) {
			mMode = "assets";
		}
		else if(String.valueOf(3).equals(settingModel.getContentsMode())) {
			mMode = "web";
		}
		else {
			mMode = "external";
		}
		resourceSpinner.setSelection(resourceModeAdapter.getPosition(mMode));
		contentsIpEdit.setText(settingModel.getContentsIP());
		contentsPortEdit.setText(settingModel.getContentsPort());
		contentsContextEdit.setText(settingModel.getContentsContext());
		
		if(settingModel.getContentsSSL()) {
			contentsSslTrue.setChecked(true);
			contentsSslFalse.setChecked(false);
		}
		else {
			contentsSslFalse.setChecked(true);
			contentsSslTrue.setChecked(false);
		}
				
		externalRootEdit.setText(settingModel.getContentsExternalRoot());
		
		if(settingModel.getDeviceRegistMode()) {
			deviceRegistTrue.setChecked(true);
			deviceRegistFalse.setChecked(false);
		}
		else {
			deviceRegistFalse.setChecked(true);
			deviceRegistTrue.setChecked(false);
		}
		
		if(settingModel.isLogViewerMenuOn()) {
			logViewerTrue.setChecked(true);
			logViewerFalse.setChecked(false);
		}
		else {
			logViewerFalse.setChecked(true);
			logViewerTrue.setChecked(false);
		}
	}
	
	/**
	 * Copies one preset JSON into the views: a negative index takes defaultSettings, otherwise the
	 * savedSettings entry at that index. getString and getBoolean throw on a missing key, so an
	 * empty placeholder slot fails at server_ip before any view changes.
	 */
	private void applySettingAt(int index) throws Exception {
		JSONObject object;
		if(index < 0) {
			object = defaultSettings;
		}
		else {
			object = savedSettings.get(index);
		}
		
		serverIpEdit.setText(object.getString("server_ip"));
		serverPortEdit.setText(object.getString("server_port"));
		serverContextEdit.setText(object.getString("server_context"));
		
		boolean serverSSL = object.getBoolean("server_ssl");
		serverSslTrue.setChecked(serverSSL);
		serverSslFalse.setChecked(!serverSSL);
		
		updateIpEdit.setText(object.getString("update_ip"));
		updatePortEdit.setText(object.getString("update_port"));
		updateContextEdit.setText(object.getString("update_context"));
		
		boolean updateSSL = object.getBoolean("update_ssl");
		
		if(updateSSL) {
			updateSslTrue.setChecked(true);
			updateSslFalse.setChecked(false);
		}
		else {
			updateSslFalse.setChecked(true);
			updateSslTrue.setChecked(false);
		}
		
		// Saved slots hold the spinner label text, so getPosition finds it directly. The defaults
		// (settings XML) hold the contents mode as its number 1..4, the resource_mode order.
		logLevelSpinner.setSelection(logLevelAdapter.getPosition(object.getString("log_level")));
		logToggle.setChecked((object.getString("web_log_level_log")).equals("1"));
		debugToggle.setChecked((object.getString("web_log_level_debug")).equals("2"));
		warnToggle.setChecked((object.getString("web_log_level_warn")).equals("4"));
		errorToggle.setChecked((object.getString("web_log_level_error")).equals("8"));
		String mode = object.getString("contents_mode");
		// A single digit from 1 to 4 is taken as a position plus one, so "3" selects position 2;
		// any other text is looked up as an entry label.
		resourceSpinner.setSelection(mode.matches("[1-4]") ? Integer.parseInt(mode) - 1 : resourceModeAdapter.getPosition(mode));

		contentsIpEdit.setText(object.getString("contents_ip"));
		contentsPortEdit.setText(object.getString("contents_port"));
		contentsContextEdit.setText(object.getString("contents_context"));

		boolean contentsSSL = object.getBoolean("contents_ssl");
		
		if(contentsSSL) {
			contentsSslTrue.setChecked(true);
			contentsSslFalse.setChecked(false);
		}
		else {
			contentsSslFalse.setChecked(true);
			contentsSslTrue.setChecked(false);
		}
		
		// In preset JSON, the external root field is stored under external_contents_context.
		externalRootEdit.setText(object.getString("external_contents_context"));
		
		boolean deviceRegist = object.getBoolean("device_regist_mode");
		
		if(deviceRegist) {
			deviceRegistTrue.setChecked(true);
			deviceRegistFalse.setChecked(false);
		}
		else {
			deviceRegistFalse.setChecked(true);
			deviceRegistTrue.setChecked(false);
		}
	}
	
	/**
	 * Snapshots the views into the preset format that applySettingAt reads: text fields trimmed,
	 * SSL and device flags taken from the "true" buttons, and log level and contents mode as the
	 * selected spinner text. The log viewer choice is not included.
	 */
	private JSONObject buildSettingJson(String name) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", name);
		object.put("server_ip", serverIpEdit.getText().toString().trim());
		object.put("server_port", serverPortEdit.getText().toString().trim());
		object.put("server_context", serverContextEdit.getText().toString().trim());
		object.put("server_ssl", serverSslTrue.isChecked());
		object.put("update_ip", updateIpEdit.getText().toString().trim());
		object.put("update_port", updatePortEdit.getText().toString().trim());
		object.put("update_context", updateContextEdit.getText().toString().trim());
		object.put("update_ssl", updateSslTrue.isChecked());
		object.put("log_level", logLevelSpinner.getSelectedItem().toString());

		// Each toggle is stored as its own fixed string when on and as "0" when off, the form that
		// loadSettingsToViews and applySettingAt compare against.
		if(logToggle.isChecked()) {
			object.put("web_log_level_log", "1");
		} else {
			object.put("web_log_level_log", "0");
		}

		if(debugToggle.isChecked()) {
			object.put("web_log_level_debug", "2");
		} else {
			object.put("web_log_level_debug", "0");
		}

		if(warnToggle.isChecked()) {
			object.put("web_log_level_warn", "4");
		} else {
			object.put("web_log_level_warn", "0");
		}

		if(errorToggle.isChecked()) {
			object.put("web_log_level_error", "8");
		} else {
			object.put("web_log_level_error", "0");
		}

		object.put("contents_mode", resourceSpinner.getSelectedItem().toString());
		object.put("contents_ip", contentsIpEdit.getText().toString().trim());
		object.put("contents_port", contentsPortEdit.getText().toString().trim());
		object.put("contents_context", contentsContextEdit.getText().toString().trim());
		object.put("contents_ssl", contentsSslTrue.isChecked());
		object.put("external_contents_context", externalRootEdit.getText().toString().trim());
		object.put("device_regist_mode", deviceRegistTrue.isChecked());
		
		return object;
	}
	
	/**
	 * Like saveToSlot but overwrites the given key, so an existing preset is updated in place; it
	 * also records the name as checked and rebuilds the buttons.
	 */
	private void saveSettingToKey(String name, String key) throws JSONException {
		JSONObject object = buildSettingJson(name);
		
		prefsEditor.putString(key, object.toString());
		prefsEditor.putString("checkedButtonName", name);
		prefsEditor.commit();
		
		try {
			reloadSettingButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every view value into the shared SettingModel and persists it. When a preset button
	 * is checked, it then rewrites that preset with the same values, and finally offers the three
	 * exit choices.
	 */
	public void saveSettings() {
		LPCManager lpcManager = LPCManager.getInstance();
		SettingModel settingModel = lpcManager.getSetting();
		
		settingModel.setServerIP(serverIpEdit.getText().toString().trim());

		settingModel.setServerPort(serverPortEdit.getText().toString().trim());
		
		settingModel.setServerContext(serverContextEdit.getText().toString().trim());
		settingModel.setServerSSL(serverSslTrue.isChecked());
		
		settingModel.setUpdateIP(updateIpEdit.getText().toString().trim());
		settingModel.setUpdatePort(updatePortEdit.getText().toString().trim());
		settingModel.setUpdateContext(updateContextEdit.getText().toString().trim());
		settingModel.setUpdateSSL(updateSslTrue.isChecked());
		settingModel.setLogViewerMenuOn(logViewerTrue.isChecked());

		settingModel.setLogLevel(logLevelSpinner.getSelectedItem().toString());

		if(logToggle.isChecked()) {
            settingModel.setWebLogLevelLog("1");
        } else {
            settingModel.setWebLogLevelLog("0");
        }

        if(debugToggle.isChecked()) {
            settingModel.setWebLogLevelDebug("2");
        } else {
            settingModel.setWebLogLevelDebug("0");
        }

        if(warnToggle.isChecked()) {
            settingModel.setWebLogLevelWarn("4");
        } else {
            settingModel.setWebLogLevelWarn("0");
        }

        if(errorToggle.isChecked()) {
            settingModel.setWebLogLevelError("8");
        } else {
            settingModel.setWebLogLevelError("0");
        }

		settingModel.setContentsMode(resourceSpinner.getSelectedItem().toString());		
		settingModel.setContentsIP(contentsIpEdit.getText().toString().trim());
		
		settingModel.setContentsPort(contentsPortEdit.getText().toString().trim());
		
		settingModel.setContentsContext(contentsContextEdit.getText().toString().trim());
		settingModel.setContentsSSL(contentsSslTrue.isChecked());
		settingModel.setContentsExternalRoot(externalRootEdit.getText().toString().trim());
		settingModel.setDeviceRegistMode(deviceRegistTrue.isChecked());
		
		lpcManager.getSetting().saves(settingModel);
        lpcManager.getSetting().setModelData();
		
		// getCheckedRadioButtonId returns -1 when nothing is checked; findViewById then returns
		// null and no preset is touched.
		if(findViewById(settingsGroup.getCheckedRadioButtonId()) != null) {
			String checkedButtonName = ((RadioButton) findViewById(settingsGroup.getCheckedRadioButtonId())).getText().toString();
			
			prefsEditor.putString("checkedButtonName", checkedButtonName);
			prefsEditor.commit();
			
			// settings_tag2 holds the button's preference key, such as "save2", so the rewrite
			// goes to the slot the button was built from.
			String saveKey = (String) ((findViewById(settingsGroup.getCheckedRadioButtonId())).getTag(RUtil.getIdR(this.context, "settings_tag2")));
			
			try {
				saveSettingToKey(checkedButtonName, saveKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Each entry pairs a label shown in the dialog with a callback word, kill, restart or
		// refresh, which becomes the result's "type" extra.
		JSONArray array = new JSONArray();
		try {
			JSONObject object1 = new JSONObject();
			object1.put("text", "저장 후 종료");
			object1.put("callback", "kill");
			array.put(object1);

			JSONObject object2 = new JSONObject();
			object2.put("text", "저장 후 재시작");
			object2.put("callback", "restart");
			array.put(object2);

			JSONObject object3 = new JSONObject();
			object3.put("text", "저장 후 새로고침");
			object3.put("callback", "refresh");
			array.put(object3);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The activity stays open until a choice is picked; cancelling the dialog leaves the
		// screen open, with the values already saved.
		showChoiceDialog(this, "저장", array);
	}

	/**
	 * Builds a list dialog from entries with text and callback keys, held as two parallel arrays
	 * with the same indices. A pick returns that entry's callback as "type" with RESULT_OK and
	 * closes the activity. A malformed entry throws before the dialog is shown, and the exception
	 * is only printed.
	 */
	private void showChoiceDialog(final Activity activity, String title, JSONArray jsonArray) {
		try {
			final int size = jsonArray.length();
			final String[] items = new String[size];
			final String[] callbacks = new String[size];

			for(int i = 0; i < size; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				items[i] = jsonObject.getString("text");
				callbacks[i] = jsonObject.getString("callback");
			}

			ArrayAdapter adapter =
					new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items){
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Each row is restyled to 18 sp black text after the default row view
							// is built.
							View view = super.getView(position, convertView, parent);
							TextView text1 = (TextView) view.findViewById(android.R.id.text1);
							text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
							text1.setTextColor(Color.BLACK);
							return view;
						}
					};

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title).setCancelable(true).setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String callback = callbacks[which];
					Logger.i("", callback);
					dialog.dismiss();

					Intent intent = new Intent();

					intent.putExtra("type", callback);

					// Finishing right after setResult delivers RESULT_OK with the chosen callback
					// word to the caller.
					NetworkSettingActivity.this.setResult(RESULT_OK, intent);

					NetworkSettingActivity.this.finish();
				}
			});
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
