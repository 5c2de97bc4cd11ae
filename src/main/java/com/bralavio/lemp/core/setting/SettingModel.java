/*
 * Keeps the app's configuration in Android shared preferences and mirrors it into fields of one
 * shared instance. initSettings compares the stored configVersion with LPCInit.CONFIG_VERSION;
 * only when the stored one is lower does loadSettingFile copy the XML resource's common entries
 * and the entries for the current build mode into the "setting" preferences. setModelData then
 * reads the preferences back through the setters, which normalise contexts and mode codes, into
 * the instance held by getModel. Getters assemble base URLs from scheme, host, port and context
 * fields. Separately, a "storage" preferences file and a static map give simple persistent and
 * in-memory key-value stores.
 */
package com.bralavio.lemp.core.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavio.lemp.core.application.LPCInit;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingModel {
	
	/**
	 * Static, so every instance reads and writes the same handle; each constructor call replaces
	 * it with the one from its own context.
	 */
	private static SharedPreferences settingSharedPreferences;
	/**
	 * One editor is reused for every write in this class; each writing method ends with a
	 * synchronous commit and returns or ignores its result.
	 */
	private static SharedPreferences.Editor settingEditor;
	/**
	 * Created lazily by the first storage method that runs; the context passed to later calls is
	 * not used.
	 */
	private static SharedPreferences fStorageSharedPreferences;
	private static SharedPreferences.Editor fStorageEditor;
	/**
	 * Set only by getModel; setModelData writes into this instance rather than into the one it is
	 * called on, so getModel must have run first.
	 */
	private static SettingModel model;
	/**
	 * Filled with each accepted XML entry by loadSettingFile and rebuilt by setModelData; values
	 * are String, Boolean or Integer.
	 */
	private HashMap<String, Object> map;
	/**
	 * Static and in memory only, so its contents are shared by all instances and disappear when
	 * the process ends.
	 */
	public static HashMap<String,String> memoryData = new HashMap<String,String>();
	
	/**
	 * Context fields are stored without surrounding slashes, except that the server and update
	 * contexts may also hold "/" or "" to mean no context segment.
	 */
	private String	serverIP, serverPort, serverContext, contentsIP, contentsPort, contentsContext, updateIP, updatePort, updateContext;
 	private String	deviceId, pushIP, pushPort, pushContext;
 	private String	userId, logLevel, webLogLevelError, webLogLevelWarn, webLogLevelDebug, webLogLevelLog;
	private String	mdmPort, mdmIP, mdmContext, mdmAgentVersion, mdmPackageName;
	private String	appKey, appMajorVersion, appMinorVersion, appBuildVersion, contentsMajorVersion, contentsMinorVersion, metaMajorVersion, metaMinorVersion;
	private String	contentsMode, contentsRoot, contentsExternalRoot;
	
	private int 	configVersion;
	private boolean	deviceRegistMode = false;
	private boolean	serverSSL = false, updateSSL = false, contentsSSL = false, pushSSL = false;
	private boolean	offlineMode = false;
	private boolean	appTester = false;
	private boolean	allowWifi = false;
	private boolean isLogViewerMenuOn;
	/**
	 * Starts true and is not read from or written to preferences here, so it changes only through
	 * setUseAnalysis.
	 */
	private boolean useAnalysis = true;
    private boolean useMdm;
    private boolean mdmSSL;
    
	/**
	 * Opening the preferences here makes them usable before initSettings; the map belongs to the
	 * instance while the handles are static.
	 */
	public SettingModel(Context context){
		settingSharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		settingEditor = settingSharedPreferences.edit();
		
		map = new HashMap<String, Object>();
	}
	
	/**
	 * The first context passed wins; later calls return the existing instance whatever context
	 * they pass.
	 */
	public static SettingModel getModel(Context context) {
		if(model == null) { model = new SettingModel(context); }
		return model;
	}

	// Reads the common entries and the entries of the current build mode from the XML resource into the preferences
	private boolean loadSettingFile(Context context, String filename, String type){
		
		// Every accepted entry is also collected into a JSON object, which is stored as one string
		// under "default" in the "NetworkPref" file after parsing.
		SharedPreferences.Editor networkPrefEditor = context.getSharedPreferences("NetworkPref", Context.MODE_PRIVATE).edit();
		JSONObject jsonObj = new JSONObject();
		// The resource is looked up by name at run time; if none exists the identifier is 0 and
		// getXml throws, which is not caught here.
		int resourceId = context.getResources().getIdentifier(filename, type, context.getPackageName());
		XmlPullParser xrp = context.getResources().getXml(resourceId);
		
		try {
			
			// The first flag marks being inside common_data, the second being inside a
			// setting_data section whose value matches the build mode; data entries count only
			// while one of them is set.
			boolean checkLibraryData = false;
			boolean checkSettingData = false;
			int next = xrp.getEventType();
			// Compared case-insensitively with each setting_data value, so "dev" and "DEV" select
			// the same section.
			String buildMode = LPCInit.BUILD_MODE;
			
			while (next != XmlPullParser.END_DOCUMENT) {
				
				// The name is null for text events, but it is only used in the tag cases below,
				// where it is present.
				String name = xrp.getName();
				switch(next) {
					
				case XmlPullParser.START_TAG:
					
					if(name.equalsIgnoreCase("common_data")){
						checkLibraryData = true;
					} else if(name.equalsIgnoreCase("setting_data")){
						// Each setting_data tag needs a value attribute, since the result is
						// compared straight away.
						String value = xrp.getAttributeValue(null, "value");
						if(value.equalsIgnoreCase(buildMode))
							checkSettingData = true;
					} else if(name.equalsIgnoreCase("data")){
						// Example: with build mode "DEV" and sections valued "DEV" and "REAL",
						// only entries under common_data and the DEV section are stored. A key
						// seen twice keeps the later value in the editor, map and JSON.
						String key = xrp.getAttributeValue(null, "key");
						String value = xrp.getAttributeValue(null, "value");
						if(checkLibraryData || checkSettingData){
							// The match is exact and case-sensitive, so "True" or "FALSE" are
							// stored as strings, not booleans.
							if (value.equals("true") || value.equals("false")) {
								settingEditor.putBoolean(key, Boolean.valueOf(value));
								map.put(key, Boolean.valueOf(value));
								jsonObj.put(key, Boolean.valueOf(value));
							}
							else {
								settingEditor.putString(key, value);
								map.put(key, value);
								jsonObj.put(key, value);
							}
						}
					}
					break;
					
				case XmlPullParser.END_TAG:
					// Only the flag that is set is checked; common_data is tested first, so its
					// closing tag and setting_data's each clear just their own section.
					if(checkLibraryData){
						if(name.equalsIgnoreCase("common_data")){
							checkLibraryData = false;
						}
					} else if(checkSettingData){
						if(name.equalsIgnoreCase("setting_data")){
							checkSettingData = false;
						}
					}
					break;
				}
				// Advancing at the end of the loop means the first event, read before the loop, is
				// handled too.
				next = xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSON string is committed separately from the main preferences, so both files are
		// written even when the parse stopped early.
		networkPrefEditor.putString("default", jsonObj.toString());
		networkPrefEditor.commit();
		
		settingEditor.putString("isLoaded", "true");
		// Stamping CONFIG_VERSION is what makes initSettings skip this file on later starts until
		// that constant is raised.
		settingEditor.putInt("configVersion", LPCInit.CONFIG_VERSION);
		return settingEditor.commit();
	}

	// Returns the explicit port, or the scheme's standard port when none is given
	private String portOf(URI uri){
		// getPort gives -1 when the URI names no port. Examples: "https" with no port gives "443",
		// any other scheme with no port gives "80", and port 8080 gives "8080". The scheme test is
		// case-sensitive.
		if(uri.getPort() != -1)
			return String.valueOf(uri.getPort());
		return "https".equals(uri.getScheme()) ? "443" : "80";
	}

	// Removes all leading and trailing slashes
	private String trimSlash(String str){
		// An empty string returns at once; a null argument throws here.
		if(str.equals(""))
			return "";
		
		// Each pass strips at most one slash from each end. Both indexes are taken before the
		// leading strip, so in that pass the trailing test sees the shifted string. Example
		// "/app/": pass one gives "app/" with the trailing test failing; pass two finds no leading
		// slash and strips the trailing one, giving "app".
		boolean trimmingStart = true, trimmingEnd = true;
		String result = str;
		
		while(trimmingStart || trimmingEnd){
			
			int start = result.indexOf("/");
			int end = result.lastIndexOf("/");
			
			if(start == 0){
				// The anchored pattern removes only the first character, one slash per pass.
				result = result.replaceAll("^/", "");
			} else{
				trimmingStart = false;
			}

			// Tested on every pass, even after trimmingEnd has gone false, so a trailing slash
			// exposed later is still removed.
			if(end >= 0 && end == result.length() - 1){
				result = result.replaceAll("/$", "");
			} else{
				trimmingEnd = false;
			}
		}
		return result;
	}

	/**
	 * Removes every key in the "storage" file; the in-memory map is not touched.
	 */
	public void clearFStorage(Context context){
		if(fStorageSharedPreferences == null){
			fStorageSharedPreferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
			fStorageEditor = fStorageSharedPreferences.edit();
		}
		
		fStorageEditor.clear();
		fStorageEditor.commit();
	}
	
	/**
	 * Clears the static map, so the entries vanish for every instance.
	 */
	public void clearMStorage() {
		memoryData.clear();
	}
	
	public boolean getAllowWifi() {
		return allowWifi;
	}
	
	public String getAppBuildVersion(){
		return appBuildVersion;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppMajorVersion(){
		return appMajorVersion;
	}
	
	public String getAppMinorVersion(){
		return appMinorVersion;
	}
	
	public boolean getAppTester(){
		return appTester;
	}

	public int getConfigVersion() {
		return configVersion;
	}

	public String getContentsContext(){
		return contentsContext;
	}
	
	public String getContentsExternalRoot(){
		return contentsExternalRoot;
	}

	public String getContentsIP(){
		return contentsIP;
	}
	
	public String getContentsMajorVersion(){
		return contentsMajorVersion;
	}
	
	public String getContentsMinorVersion(){
		return contentsMinorVersion;
	}
	
	public String getContentsMode(){
		return contentsMode;
	}

	public String getContentsPort(){
		return contentsPort;
	}

	public String getContentsRoot(){
		return contentsRoot;
	}
	
	public boolean getContentsSSL(){
		return contentsSSL;
	}

	public String getContentsURL(){
		StringBuilder builder = new StringBuilder();
		if(contentsSSL){
			builder.append("https://");
		} else{
			builder.append("http://");
		}
		builder.append(contentsIP).append(":").append(contentsPort).append("/").append(contentsContext).append("/");
		return builder.toString();
	}

	public String getDeviceId(){
		// Reads the stored value on every call and overwrites the field, so the result follows the
		// preferences even if only the field was changed; "" when nothing is stored.
		deviceId = load("device_id", "");
		return deviceId;
	}
	
	public boolean getDeviceRegistMode(){
		return deviceRegistMode;
	}
 
	/**
	 * Shares its lazy setup with the other storage methods; whichever runs first opens the file.
	 */
	public SharedPreferences getFStorage(Context context){
		if(fStorageSharedPreferences == null){
			fStorageSharedPreferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
			fStorageEditor = fStorageSharedPreferences.edit();
		}
		return fStorageSharedPreferences;
	}

	public String getLogLevel(){
		return logLevel;
	}

	/**
	 * Returns the live static map, so changes made by the caller show up in every instance.
	 */
	public HashMap<String, String> getMStorage(){
		return memoryData;
	}
	
	public String getMdmAgentVersion(){
		return mdmAgentVersion;
	}
	
	public String getMdmContext(){
		return mdmContext;
	}
	
	public String getMdmIP(){
		return mdmIP;
	}

    public String getMdmPackageName(){
        return mdmPackageName;
    }
	public String getMdmPort(){
		return mdmPort;
	}
	
	public boolean getMdmSSL() {
        return mdmSSL;
    }
	
	public String getMetaMajorVersion(){
		return metaMajorVersion;
	}

	public String getMetaMinorVersion(){
		return metaMinorVersion;
	}

	public boolean getOfflineMode(){
		return offlineMode;
	}
	
	public String getPushContext(){
		return pushContext;
	}

	public String getPushIP(){
		return pushIP;
	}

	public String getPushPort(){
		return pushPort;
	}

	public boolean getPushSSL(){
		return pushSSL;
	}

	public String getPushURL(){

		StringBuilder builder = new StringBuilder();
		if(pushSSL){
			builder.append("https://");
		} else{
			builder.append("http://");
		}
		// Built like the contents URL; the push context has had its slashes removed by
		// setPushContext or setPushURL.
		builder.append(pushIP).append(":").append(pushPort).append("/").append(pushContext).append("/");
		return builder.toString();
	}
	
	public String getServerContext(){
		return serverContext;
	}

	public String getServerIP(){
		return serverIP;
	}

	public String getServerPort(){
		return serverPort;
	}
	
	public boolean getServerSSL(){
		return serverSSL;
	}
	
	public String getServerURL(){

		StringBuilder builder = new StringBuilder();
		
		if(serverSSL){
			builder.append("https://");
		}else{
			builder.append("http://");
		}
		
		builder.append(serverIP);
		builder.append(":");
		builder.append(serverPort);
		builder.append("/");
		
		if(!"/".equals(serverContext) && !"".equals(serverContext)){
			builder.append(serverContext);
			builder.append("/");
		}

		return builder.toString();
	}
	
	public String getUpdateContext(){
		return updateContext;
	}
	
	public String getUpdateIP(){
		return updateIP;
	}

	public String getUpdatePort(){
		return updatePort;
	}
	
	public boolean getUpdateSSL(){
		return updateSSL;
	}
	
	public String getUpdateURL(){

		StringBuilder builder = new StringBuilder();
		
		if(updateSSL){
			builder.append("https://");
		}else{
			builder.append("http://");
		}
		
		builder.append(updateIP);
		builder.append(":");
		builder.append(updatePort);
		builder.append("/");
		
		// Same rule as the server URL: "/" or "" leaves the result ending at the port's slash.
		if(!"/".equals(updateContext) && !"".equals(updateContext)){
			builder.append(updateContext);
			builder.append("/");
		}

		return builder.toString();
	}
	
	public boolean getUseAnalysis() {
		return useAnalysis;
	}
	
	public boolean getUseMdm(){
		return useMdm;
	}

	public String getUserId() {
		return userId;
	}
	
	public String getWebLogLevelDebug(){
		return webLogLevelDebug;
	}

	public String getWebLogLevelError(){
		return webLogLevelError;
	}
	
	public String getWebLogLevelLog(){
		return webLogLevelLog;
	}
	
	public String getWebLogLevelWarn(){
		return webLogLevelWarn;
	}


	public void initSettings(Context context) throws Exception {
		
		// A fresh install reads 0. Example: stored 3 with CONFIG_VERSION 3 only refreshes the
		// fields; CONFIG_VERSION 4 reloads the file first. A reload overwrites the keys the file
		// holds and keeps other stored keys such as device_id.
		if(settingSharedPreferences.getInt("configVersion", 0) >= LPCInit.CONFIG_VERSION){
			setModelData();
			return;
		}

		// loadSettingFile returns the commit result, so the exception reflects a failed commit
		// rather than a parse error, which is only printed.
		if(loadSettingFile(context, "lemp_settings", "xml") == false){
			throw new Exception("load settings file is fail");
		}
		setModelData();
	}

	public boolean isLogViewerMenuOn() {
		return isLogViewerMenuOn;
	}

	/**
	 * The default is cast to String, so a non-String default throws ClassCastException; a key
	 * stored under another type also throws from getString.
	 */
	public String load(String key, Object defaultValue){
	    return settingSharedPreferences.getString(key, (String) defaultValue);
    }
	
	public void removeFStorage(Context context, String key){
		
		if(fStorageSharedPreferences == null){
			fStorageSharedPreferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
			fStorageEditor = fStorageSharedPreferences.edit();
		}
		
		fStorageEditor.remove(key);
		fStorageEditor.commit();
	}
	
	public void removeMStorage(String key) {
		memoryData.remove(key);
	}
	
	/**
	 * Values other than String, Boolean or Integer are not stored, yet the commit still runs and
	 * its result is returned.
	 */
	public boolean save(String key, Object value){
		if(value instanceof String) {
			settingEditor.putString(key, (String) value);
        }else if(value instanceof Boolean){
			settingEditor.putBoolean(key, (Boolean) value);
		} else if(value instanceof Integer){
			settingEditor.putInt(key, (Integer) value);
		}
		
		return settingEditor.commit();
	}

	/**
	 * Copies another model's fields into the shared preferences under the keys setModelData reads,
	 * so a later setModelData brings them back into the fields.
	 */
	public boolean saves(SettingModel preModel){
	
		settingEditor.putString("server_ip", preModel.getServerIP());
		settingEditor.putString("server_port", preModel.getServerPort());
		settingEditor.putString("server_context", preModel.getServerContext());
		settingEditor.putBoolean("server_ssl", preModel.getServerSSL());
		settingEditor.putString("update_ip", preModel.getUpdateIP());
		settingEditor.putString("update_port", preModel.getUpdatePort());
		settingEditor.putString("update_context", preModel.getUpdateContext());
		settingEditor.putBoolean("update_ssl", preModel.getUpdateSSL());
		settingEditor.putString("contents_ip", preModel.getContentsIP());
		settingEditor.putString("contents_port", preModel.getContentsPort());
		settingEditor.putString("contents_context", preModel.getContentsContext());
		settingEditor.putBoolean("contents_ssl", preModel.getContentsSSL());
		settingEditor.putString("log_level", preModel.getLogLevel());
		
		// Normalised as in setContentsMode: a name or its code becomes the code, for example "web"
		// becomes "3"; anything else passes through as given.
		String mode = preModel.getContentsMode();
		if(mode.equals("local") || mode.equals("1")){
			mode = "1";
		}else if(mode.equals("assets") || mode.equals("2")){
			mode = "2";
		}else if(mode.equals("web") || mode.equals("3")){
			mode = "3";
		}else if(mode.equals("external") || mode.equals("4")){
			mode = "4";
		}
		
		settingEditor.putString("web_log_level_log", preModel.getWebLogLevelLog());
	    settingEditor.putString("web_log_level_debug", preModel.getWebLogLevelDebug());
        settingEditor.putString("web_log_level_warn", preModel.getWebLogLevelWarn());
        settingEditor.putString("web_log_level_error", preModel.getWebLogLevelError());
        
        settingEditor.putString("contents_mode", mode);
		settingEditor.putString("contents_root", preModel.getContentsRoot());
		settingEditor.putString("external_contents_context", preModel.getContentsExternalRoot());
		
		settingEditor.putBoolean("device_regist_mode", preModel.getDeviceRegistMode());
		settingEditor.putString("app_key", preModel.getAppKey());
		settingEditor.putBoolean("app_tester", preModel.getAppTester());
		settingEditor.putString("app_major_version", preModel.getAppMajorVersion());
		settingEditor.putString("app_minor_version", preModel.getAppMinorVersion());
		settingEditor.putString("app_build_version", preModel.getAppBuildVersion());
		settingEditor.putString("contents_major_version", preModel.getContentsMajorVersion());
		settingEditor.putString("contents_minor_version", preModel.getContentsMinorVersion());
		settingEditor.putString("meta_major_version", preModel.getMetaMajorVersion());
		settingEditor.putString("meta_minor_version", preModel.getMetaMinorVersion());
		
		settingEditor.putBoolean("offline_mode",preModel.getOfflineMode());
		settingEditor.putBoolean("allow_wifi",preModel.getAllowWifi());
		settingEditor.putInt("configVersion", preModel.getConfigVersion());
		settingEditor.putBoolean("is_log_viewer_menu_on", preModel.isLogViewerMenuOn());

		// getDeviceId re-reads device_id from the static preferences, so the value written is the
		// one already stored, not a field of the other model.
		settingEditor.putString("device_id", preModel.getDeviceId());
		
		settingEditor.putBoolean("use_mdm", preModel.getUseMdm());
		settingEditor.putString("mdm_server_ip", preModel.getMdmIP());
		settingEditor.putString("mdm_port", preModel.getMdmPort());
		settingEditor.putString("mdm_server_context", preModel.getMdmContext());
		settingEditor.putBoolean("mdm_ssl", preModel.getMdmSSL());
        settingEditor.putString("mdm_agent_version", preModel.getMdmAgentVersion());
		
		return settingEditor.commit();
	}
	
	public void setAllowWifi(boolean allowWifi) {
		this.allowWifi = allowWifi;
	}
	
	public void setAppBuildVersion(String appBuildVersion) {
		this.appBuildVersion = appBuildVersion;
	}
	
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public void setAppMajorVersion(String appMajorVersion) {
		this.appMajorVersion = appMajorVersion;
	}
	
	public void setAppMinorVersion(String appMinorVersion) {
		this.appMinorVersion = appMinorVersion;
	}

	public void setAppTester(boolean appTester){
		this.appTester = appTester;
	}

	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}
	
	public void setContentsContext(String contextRoot) {
		// Slashes are stripped before surrounding whitespace is trimmed; a null argument throws
		// inside trimSlash.
		contentsContext = trimSlash(contextRoot).trim();
	}

	public void setContentsExternalRoot(String externalRoot){
		contentsExternalRoot = trimSlash(externalRoot).trim();
	}
	
	public void setContentsIP(String contentsIP) {
		this.contentsIP = contentsIP;
	}

	public void setContentsMajorVersion(String contentsMajorVersion){
		this.contentsMajorVersion = contentsMajorVersion;
	}

	public void setContentsMinorVersion(String contentsMinorVersion){
		this.contentsMinorVersion = contentsMinorVersion;
	}

	/**
	 * Names map to codes: "local" to "1", "assets" to "2", "web" to "3", "external" to "4".
	 * Matching is case-sensitive, so "LOCAL" is kept as given.
	 */
	public void setContentsMode(String contentsMode) {

		String mode = contentsMode;
		if(mode.equals("local") || mode.equals("1")){
			mode = "1";
		}else if(mode.equals("assets") || mode.equals("2")){
			mode = "2";
		}else if(mode.equals("web") || mode.equals("3")){
			mode = "3";
		}else if(mode.equals("external") || mode.equals("4")){
			mode = "4";
		}
		this.contentsMode = mode;
	}

	public void setContentsPort(String contentsPort) {
		this.contentsPort = contentsPort;
	}

	public void setContentsRoot(String contentsRoot) {
		this.contentsRoot = contentsRoot;
	}

	public void setContentsSSL(boolean contentsSSL) {
		this.contentsSSL = contentsSSL;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		// Unlike most setters this one persists immediately, so getDeviceId, which reads the
		// preferences, returns the new value.
		save("device_id", deviceId);
	}
	
	public void setDeviceRegistMode(boolean deviceRegistMode){
		this.deviceRegistMode = deviceRegistMode;
	}

	public void setFStorage(Context context, String key, String value){

		if(fStorageSharedPreferences == null){
			fStorageSharedPreferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
			fStorageEditor = fStorageSharedPreferences.edit();
		}

		// Each call commits synchronously, so one write costs one disk commit.
		fStorageEditor.putString(key, value);
		fStorageEditor.commit();
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	
	public void setLogViewerMenuOn(boolean isLogViewerMenuOn) {
		this.isLogViewerMenuOn = isLogViewerMenuOn;
	}
	
	public void setMStorage(String key, String value) {
		memoryData.put(key,value);
	}

	public void setMdmAgentVersion(String mdmAgentVersion){
		this.mdmAgentVersion = mdmAgentVersion;
	}
	
	public void setMdmContext(String mdmContext){
		this.mdmContext = mdmContext;
	}
	
	public void setMdmIP(String mdmIP){
		this.mdmIP = mdmIP;
	}

	public void setMdmPackageName(String mdmPackageName){
	    this.mdmPackageName = mdmPackageName;
    }
	public void setMdmPort(String mdmPort){
		this.mdmPort = mdmPort;
	}
	
	public void setMdmSSL(boolean mdmSSL) {
	    this.mdmSSL = mdmSSL;
    }
	
	public void setMetaMajorVersion(String metaMajorVersion){
		this.metaMajorVersion = metaMajorVersion;
	}

	public void setMetaMinorVersion(String metaMinorVersion){
		this.metaMinorVersion = metaMinorVersion;
	}

	/**
	 * The map gets a subset of the settings as raw stored values, while the fields go through the
	 * setters, so contexts are trimmed and mode names become codes. Missing strings default to "",
	 * versions to "0" and booleans to false.
	 */
	public void setModelData(){
		if(map != null){
			map.clear();
		}
		map.put("server_ip", settingSharedPreferences.getString("server_ip", ""));
		map.put("server_port", settingSharedPreferences.getString("server_port", ""));
		map.put("server_context", settingSharedPreferences.getString("server_context", ""));
		map.put("server_ssl", settingSharedPreferences.getBoolean("server_ssl", false));
		map.put("update_ip", settingSharedPreferences.getString("update_ip", ""));
		map.put("update_port", settingSharedPreferences.getString("update_port", ""));
		map.put("update_context", settingSharedPreferences.getString("update_context", ""));
		map.put("update_ssl", settingSharedPreferences.getBoolean("update_ssl", false));
		map.put("contents_ip", settingSharedPreferences.getString("contents_ip", ""));
		map.put("contents_port", settingSharedPreferences.getString("contents_port", ""));
		map.put("contents_context", settingSharedPreferences.getString("contents_context", ""));
		map.put("contents_ssl", settingSharedPreferences.getBoolean("contents_ssl", false));
		map.put("log_level", settingSharedPreferences.getString("log_level", ""));
		map.put("web_log_level", settingSharedPreferences.getString("web_log_level", ""));
		map.put("contents_mode", settingSharedPreferences.getString("contents_mode", ""));
		map.put("contents_root", settingSharedPreferences.getString("contents_root", ""));
		map.put("external_contents_context", settingSharedPreferences.getString("external_contents_context", ""));
		map.put("device_regist_mode", settingSharedPreferences.getBoolean("device_regist_mode", false));
		map.put("app_key", settingSharedPreferences.getString("app_key", ""));
		map.put("app_tester", settingSharedPreferences.getBoolean("app_tester", false));
		map.put("app_major_version", settingSharedPreferences.getString("app_major_version", "0"));
		map.put("app_minor_version", settingSharedPreferences.getString("app_minor_version", "0"));
		map.put("app_build_version", settingSharedPreferences.getString("app_build_version", "0"));
		map.put("contents_major_version", settingSharedPreferences.getString("contents_major_version", "0"));
		map.put("contents_minor_version", settingSharedPreferences.getString("contents_minor_version", "0"));
		map.put("meta_major_version", settingSharedPreferences.getString("meta_major_version", "0"));
		map.put("meta_minor_version", settingSharedPreferences.getString("meta_minor_version", "0"));
		map.put("offline_mode", settingSharedPreferences.getBoolean("offline_mode", false));
		map.put("allow_wifi", settingSharedPreferences.getBoolean("allow_wifi",false));
		map.put("configVersion", settingSharedPreferences.getInt("configVersion", 0));
		
		model.setServerIP(settingSharedPreferences.getString("server_ip", ""));
		model.setServerPort(settingSharedPreferences.getString("server_port", ""));
		model.setServerContext(settingSharedPreferences.getString("server_context", ""));
		model.setServerSSL(settingSharedPreferences.getBoolean("server_ssl", false));
		model.setUpdateIP(settingSharedPreferences.getString("update_ip", ""));
		model.setUpdatePort(settingSharedPreferences.getString("update_port", ""));
		model.setUpdateContext(settingSharedPreferences.getString("update_context", ""));
		model.setUpdateSSL(settingSharedPreferences.getBoolean("update_ssl", false));
		model.setContentsIP(settingSharedPreferences.getString("contents_ip", ""));
		model.setContentsPort(settingSharedPreferences.getString("contents_port", ""));
		model.setContentsContext(settingSharedPreferences.getString("contents_context", ""));
		model.setContentsSSL(settingSharedPreferences.getBoolean("contents_ssl", false));
		model.setLogLevel(settingSharedPreferences.getString("log_level", ""));
		
		// The combined level first resets all four levels and sets at most one; each specific key
		// then overrides it, falling back to the value just derived. Example: "WARN" with no
		// specific keys leaves warn "4" and the rest "".
		model.setWebLogLevel(settingSharedPreferences.getString("web_log_level", ""));
		model.setWebLogLevelLog(settingSharedPreferences.getString("web_log_level_log", model.getWebLogLevelLog()));
        model.setWebLogLevelDebug(settingSharedPreferences.getString("web_log_level_debug", model.getWebLogLevelDebug()));
        model.setWebLogLevelWarn(settingSharedPreferences.getString("web_log_level_warn", model.getWebLogLevelWarn()));
        model.setWebLogLevelError(settingSharedPreferences.getString("web_log_level_error", model.getWebLogLevelError()));
       
		model.setContentsMode(settingSharedPreferences.getString("contents_mode", ""));
		model.setContentsRoot(settingSharedPreferences.getString("contents_root", ""));
		model.setContentsExternalRoot(settingSharedPreferences.getString("external_contents_context", ""));
		model.setDeviceRegistMode(settingSharedPreferences.getBoolean("device_regist_mode", false));
		model.setAppKey(settingSharedPreferences.getString("app_key", ""));
		model.setAppTester(settingSharedPreferences.getBoolean("app_tester", false));
		model.setAppMajorVersion(settingSharedPreferences.getString("app_major_version", "0"));
		model.setAppMinorVersion(settingSharedPreferences.getString("app_minor_version", "0"));
		model.setAppBuildVersion(settingSharedPreferences.getString("app_build_version", "0"));
		model.setContentsMajorVersion(settingSharedPreferences.getString("contents_major_version", "0"));
        model.setContentsMinorVersion(settingSharedPreferences.getString("contents_minor_version", "0"));
		model.setMetaMajorVersion(settingSharedPreferences.getString("meta_major_version", "0"));
		model.setMetaMinorVersion(settingSharedPreferences.getString("meta_minor_version", "0"));
		model.setOfflineMode(settingSharedPreferences.getBoolean("offline_mode", false));
		model.setAllowWifi(settingSharedPreferences.getBoolean("allow_wifi",false));
		model.setConfigVersion(settingSharedPreferences.getInt("configVersion", 0));
		model.setLogViewerMenuOn(settingSharedPreferences.getBoolean("is_log_viewer_menu_on",false));
		
		
		model.setUseMdm(settingSharedPreferences.getBoolean("use_mdm", false));
		model.setMdmIP(settingSharedPreferences.getString("mdm_server_ip", ""));
        // This is the only setting with a non-empty string default besides the version numbers,
        // and no method here writes this key.
        model.setMdmPackageName(settingSharedPreferences.getString("mdm_package_name", "com.bralavio.mdmbase"));
		model.setMdmPort(settingSharedPreferences.getString("mdm_port", ""));
		model.setMdmContext(settingSharedPreferences.getString("mdm_server_context", ""));
		model.setMdmSSL(settingSharedPreferences.getBoolean("mdm_ssl", false));
        // The agent version defaults to "0.0", unlike the other versions, which default to "0".
        model.setMdmAgentVersion(settingSharedPreferences.getString("mdm_agent_version", "0.0"));
	}
	
	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public void setPushContext(String pushContext) {
		this.pushContext = trimSlash(pushContext).trim();
	}

	public void setPushIP(String pushIP) {
		this.pushIP = pushIP;
	}

	public void setPushPort(String pushPort) {
		this.pushPort = pushPort;
	}

	public void setPushSSL(boolean ssl){
		this.pushSSL = ssl;
	}

	public void setPushURL(String url) {

		// These defaults are what the fields get if the string cannot be parsed, so a bad URL
		// clears all four push settings.
		String ip = "", port = "", context = "";
		boolean ssl = false;

		try {
			URI uri = new URI(url);
			ip = uri.getHost();
			// Example: scheme "https", no port, path "/ws/" gives port "443", SSL true and context
			// "ws".
			port = portOf(uri);
			ssl = uri.getScheme().equals("https");
			context = trimSlash(uri.getPath()).trim();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		this.pushIP = ip;
		this.pushPort = port;
		this.pushContext = context;
		this.pushSSL = ssl;
	}

	public void setServerContext(String context) {
		// "/" and "" are kept as they are so getServerURL leaves out the context segment; anything
		// else loses its slashes, for example "/api/" becomes "api".
		if("/".equals(context) || "".equals(context)){
			serverContext = context;
		} else{
			serverContext = trimSlash(context).trim();
		}
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
	
	public void setServerSSL(boolean ssl) {
		this.serverSSL = ssl;
	}
	
	public void setServerURL(String url) {
		
		String ip = "", port = "", context = "";
		boolean ssl = false;
		
		try {
			URI uri = new URI(url);
			ip = uri.getHost();
			port = portOf(uri);
			ssl = uri.getScheme().equals("https");
			// A path of "/" becomes "", which getServerURL also treats as no context.
			context = trimSlash(uri.getPath()).trim();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		this.serverIP = ip;
		this.serverPort = port;
		this.serverContext = context;
		this.serverSSL = ssl;
	}

	public void setUpdateContext(String context) {
		// Same rule as setServerContext, matching the check in getUpdateURL.
		if("/".equals(context) || "".equals(context)){
			updateContext = context;
		}else{
			updateContext = trimSlash(context).trim();
		}
	}

	public void setUpdateIP(String updateIP) {
		this.updateIP = updateIP;
	}

	public void setUpdatePort(String updatePort) {
		this.updatePort = updatePort;
	}
	
	public void setUpdateSSL(boolean ssl){
		this.updateSSL = ssl;
	}
	
	/**
	 * Parses the URL like setServerURL; on a parse error all four update fields fall back to "",
	 * "", "" and false.
	 */
	public void setUpdateURL(String url) {
		
		String ip = "", port = "", context = "";
		boolean ssl = false;
		
		try {
			URI uri = new URI(url);
			ip = uri.getHost();
			port = portOf(uri);
			ssl = uri.getScheme().equals("https");
			context = trimSlash(uri.getPath()).trim();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		this.updateIP = ip;
		this.updatePort = port;
		this.updateContext = context;
		this.updateSSL = ssl;

	}

	public void setUseAnalysis(boolean useAnalysis) {
		this.useAnalysis = useAnalysis;
	}
	
	public void setUseMdm(boolean useMdm) {
		this.useMdm = useMdm;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Accepts a name or its code, case-sensitively: "ERROR" or "8", "WARN" or "4", "DEBUG" or "2",
	 * "LOG" or "1". All four levels are cleared first, so only the matching one is non-empty.
	 * Example: "DEBUG" leaves debug "2" and the others ""; an unknown value leaves all four empty.
	 */
	public void setWebLogLevel(String value){
		
		webLogLevelError = "";
		webLogLevelWarn = "";
		webLogLevelDebug = "";
		webLogLevelLog = "";
		
		// The conditions cannot overlap, so at most one branch runs; each sets the field and then
		// sets it again to the same value through its setter.
		if(value.equals("ERROR") || value.equals("8")){
			webLogLevelError = "8";
			setWebLogLevelError("8");
		}
		if(value.equals("WARN") || value.equals("4")){
			webLogLevelWarn = "4";
			setWebLogLevelWarn("4");
		}
		if(value.equals("DEBUG") || value.equals("2")){
			webLogLevelDebug = "2";
			setWebLogLevelDebug("2");
		}
		if(value.equals("LOG") || value.equals("1")){
			webLogLevelLog = "1";
            setWebLogLevelLog("1");
		}
	}
    
    public void setWebLogLevelDebug(String value){
        webLogLevelDebug = value;
    }

    public void setWebLogLevelError(String value){
        webLogLevelError = value;
    }
    
    public void setWebLogLevelLog(String value){
        webLogLevelLog = value;
    }
    
    public void setWebLogLevelWarn(String value){
        webLogLevelWarn = value;
    }
}
