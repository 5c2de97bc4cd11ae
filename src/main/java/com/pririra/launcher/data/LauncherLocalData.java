/*
 * Keeps the launcher's device and registration profile as strings in a private SharedPreferences
 * file and exposes a getter and setter for each field. Call init first: it opens the file, creates
 * the one shared editor, and then either resets the profile or refreshes the stored phone number
 * and version fields. Setters only stage changes on that editor, so nothing is saved or visible to
 * getters until saveData, deleteData or one of the initData methods calls apply. The phone number
 * is stored encrypted through CryptoUtil2. Agreement fields (customer name, agree state, changed
 * date) are carried over from LauncherAgreementData whenever the profile is rebuilt or cleared.
 */
package com.pririra.launcher.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.pririra.util.CryptoUtil2;
import com.pririra.util.DeviceUtils;
import com.pririra.util.StringUtils;

import java.util.Hashtable;

import app.glue.InstanceProvider;
import app.glue.StringDecoder;

public class LauncherLocalData {
	private static final String SETTING_KEY_01 = StringDecoder.decode("");
	private static final String SETTING_KEY_02 = StringDecoder.decode("");
	private static final String SETTING_KEY_03 = StringDecoder.decode("");
	private static final String SETTING_KEY_04 = StringDecoder.decode("");
	private static final String SETTING_KEY_05 = StringDecoder.decode("");
	private static final String SETTING_KEY_06 = StringDecoder.decode("");
	private static final String SETTING_KEY_07 = StringDecoder.decode("");
	private static final String SETTING_KEY_08 = StringDecoder.decode("");
	private static final String SETTING_KEY_09 = StringDecoder.decode("");
	private static final String SETTING_KEY_10 = StringDecoder.decode("");
	private static final String SETTING_KEY_11 = StringDecoder.decode("");
	private static final String SETTING_KEY_12 = StringDecoder.decode("");
	private static final String SETTING_KEY_13 = StringDecoder.decode("");
	private static final String SETTING_KEY_14 = StringDecoder.decode("");
	private static final String SETTING_KEY_15 = StringDecoder.decode("");
	private static final String SETTING_KEY_16 = StringDecoder.decode("");
	private static final String SETTING_KEY_17 = StringDecoder.decode("");
	private static final String SETTING_KEY_18 = StringDecoder.decode("");
	private static final String SETTING_KEY_19 = StringDecoder.decode("");
	private static final String SETTING_KEY_20 = StringDecoder.decode("");
	private static final String SETTING_KEY_21 = StringDecoder.decode("");
	/**
	 * Null until init gets a non-null context; every accessor checks this and the editor first, so
	 * calls made before init return null, -1 or false, or do nothing.
	 */
	private SharedPreferences preferences;
	private Context	context;
	/**
	 * Created once in init and reused by every setter, so changes staged by separate setters are
	 * all saved together by the next apply.
	 */
	private SharedPreferences.Editor editor;
	private Hashtable<String, String> allData = null;

	/**
	 * Hands back the object InstanceProvider supplies; init(Context) must still be called on it
	 * before any stored value can be read or written.
	 */
	public static LauncherLocalData getInstance()
	{
		return InstanceProvider.launcherLocalData();
	}
	
	// Stores the overlay permission flag
	private void putValue(String value)
	{
		// This guard makes the write a silent no-op before init; the value is only staged here,
		// and the caller must apply it.
		if (editor == null || preferences == null)
		{
			return;
		}
		editor.putString(StringDecoder.decode(""), value);
	}
	
	/**
	 * Initializes LauncherServiceConfigData with this context on every call, then caps its
	 * registration payload version with clampVersion so a missing or too-new value is replaced by
	 * the fixed fallback.
	 */
	private String resolvePayloadVersion()
	{
        if (context == null)
        {
            return "";
        }
        LauncherServiceConfigData serviceConfigData = LauncherServiceConfigData.getInstance();
        serviceConfigData.init(context);
        return clampVersion(serviceConfigData.getRegistrationFCMPayloadVersion(), StringDecoder.decode(""));
    }

	/**
	 * Refreshes the stored phone number and version fields but does not apply them; init calls
	 * saveData right after, and other callers must do the same.
	 */
	public void checkLauncherVersion()
	{
    	// Decrypts the stored number through getMdn and asks DeviceUtils for a matching device
    	// number; only an empty match leads to re-reading the device number and storing its
    	// encrypted form.
    	if(StringUtils.isEmpty(DeviceUtils.findMatchingPhoneNumber(context, getMdn())) ){
    		String phonenumber = DeviceUtils.getPhoneNumber(context);
    		if(phonenumber != null && !StringDecoder.decode("").equals(phonenumber)){
    			setMdn(CryptoUtil2.encrypt(phonenumber, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
    		}
    	}
    	
        // PayloadVer, LauncherVer 버전 정보 달라졌을때도 업데이트
        setPayloadVer(resolvePayloadVersion());
        
        // Both version fields are rewritten on every call, whether or not they changed.
        setLauncherVer(resolveLauncherVersion());
	}
	
	// Returns the fallback when the value is empty or newer than the fallback
	private String clampVersion(String value, String fallback)
    {
        if (StringUtils.isEmpty(value))
        {
            return fallback;
        }

        if (value.compareTo(fallback) > 0)
        {
            return fallback;
        }

        return value;
    }

	/**
	 * The result depends only on whether init has set a context: one constant comes back before
	 * init and another one after it.
	 */
	private String resolveLauncherVersion()
	{
        if (context == null)
        {
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
	}
	
	/**
	 * True only when all six checked keys hold non-empty strings; a single missing or empty key
	 * makes init rebuild the profile with initData().
	 */
	public boolean exists()
	{
		if (editor == null || preferences == null)
			return false;
		
		if (	StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null)) 
				|| StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null))
				|| StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null))
				|| StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null))
				|| StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null))
				|| StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null)))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * A null context leaves the object uninitialized, and every later accessor then takes its
	 * null-guard path.
	 */
	public void init(Context _context)
	{
		if (_context == null)
			return;
		
		context = _context;
		
		// The file name is the application package name followed by two decoded suffixes, so each
		// installed package gets its own private file.
		preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName() + StringDecoder.decode("") + StringDecoder.decode(""), Context.MODE_PRIVATE);
		
		// Kept for the object's lifetime; calling init again replaces this editor, and any changes
		// staged on the old one that were never applied are lost.
		this.editor	= preferences.edit();
		
		// When the profile is incomplete, initData() wipes the profile fields. When it is
		// complete, the stored number and versions are refreshed and saved.
		if (exists() == false)
		{
			initData();
		}
		else
		{
			checkLauncherVersion();		    
			saveData();
		}
	}
	
	public boolean setInitInfo(String timestamp)
	{
		return initData(timestamp);
	}
	
	/**
	 * Fills the full profile from live device data and applies it. It returns false without
	 * writing anything if the timestamp is empty, the phone number or MCC/MNC cannot be read, the
	 * number fails validation, or init has not run.
	 */
	public boolean initData(String timestamp)
	{
		if (StringUtils.isEmpty(timestamp))
		{
			return false;
		}
		String phoneNumber = DeviceUtils.getPhoneNumber(context);
		String mccmnc = DeviceUtils.getMccMnc(context);

		if	(StringUtils.isEmpty(phoneNumber)
				|| StringUtils.isEmpty(mccmnc))
		{
			return false;
		}
		
		if (DeviceUtils.isValidPhoneNumber(phoneNumber) == false)
		{
			return false;
		}
		
		if (preferences == null || editor == null || context == null)
			return false;
		
		// MDN
		String cryptedMdn = CryptoUtil2.encrypt(phoneNumber, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
		// An empty encryption result leaves the previous encrypted number in place, and the method
		// still goes on to return true.
		if(!StringUtils.isEmpty(cryptedMdn)){
			editor.putString(StringDecoder.decode(""), cryptedMdn);
		}
		
		editor.putString(StringDecoder.decode(""), StringDecoder.decode(""));
		// OS 버전
		editor.putString(StringDecoder.decode(""), Integer.toString(Build.VERSION.SDK_INT));
		editor.putString(StringDecoder.decode(""), StringDecoder.decode(""));

		editor.putString(StringDecoder.decode(""), timestamp);
		
		// PayloadVer
		editor.putString(StringDecoder.decode(""), resolvePayloadVersion());
		// LauncherVer
		editor.putString(StringDecoder.decode(""), resolveLauncherVersion());
		
		editor.putString(StringDecoder.decode(""), mccmnc);
		
		// In SharedPreferences, putString with null removes the key, so each of these null writes
		// clears that field.
		editor.putString(StringDecoder.decode(""), null);
		
		editor.putString(StringDecoder.decode(""), null);
		
		// 단말기모델명
		editor.putString(StringDecoder.decode(""), DeviceUtils.getNormalizedModel());
		
		editor.putString(StringDecoder.decode(""), null);
		
		editor.putString(StringDecoder.decode(""), null);
		
		editor.putString(StringDecoder.decode(""), StringDecoder.decode(""));

		// The overlay flag is only written when the permission is held; otherwise the value stored
		// earlier is left unchanged.
		if (Settings.canDrawOverlays(context))
			editor.putString(StringDecoder.decode(""), StringDecoder.decode(""));

		editor.putBoolean(StringDecoder.decode(""), false);
		
		// The agreement copy runs after the device fields so that these three keys come from
		// LauncherAgreementData whenever it holds a record.
		LauncherAgreementData agreementData = LauncherAgreementData.getInstance();
		agreementData.init(context);
		if (agreementData.exists() == true)
		{
			editor.putString(StringDecoder.decode(""), agreementData.getCustomerName());
		    editor.putString(StringDecoder.decode(""), agreementData.getAgreeState());
		    editor.putString(StringDecoder.decode(""), agreementData.getChangedDate());
		}
		
		saveData();


		return true;
	}
	
	/**
	 * Removes fourteen string keys and resets one boolean to false, then restores the agreement
	 * fields if LauncherAgreementData has them. This leaves exists() false until initData(String)
	 * fills the profile again.
	 */
	public boolean initData()
	{
		if (preferences == null || editor == null)
			return false;

		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putString(StringDecoder.decode(""), null);
		editor.putBoolean(StringDecoder.decode(""), false);
		
		
		LauncherAgreementData agreementData = LauncherAgreementData.getInstance();
		agreementData.init(context);
		if (agreementData.exists() == true)
		{
			editor.putString(StringDecoder.decode(""), agreementData.getCustomerName());
		    editor.putString(StringDecoder.decode(""), agreementData.getAgreeState());
		    editor.putString(StringDecoder.decode(""), agreementData.getChangedDate());
		}
		
		saveData();

		return true;
	}
	
	public void setAllData(Hashtable<String, String> _allData)
	{
		if (allData == null)
		{
			return;
		}
		
		// The assignment is reached only when allData is already non-null.
		this.allData = _allData;
	}
	
	// Clears all data but keeps the agreement information
	public void deleteData()
	{
		// All three fields must be set, because LauncherAgreementData is initialized with the
		// stored context as a fallback source.
		if (editor == null || preferences == null || context == null)
			return;
		
		String name = preferences.getString(StringDecoder.decode(""), null);
		String agreeState = preferences.getString(StringDecoder.decode(""), null);
		String date = preferences.getString(StringDecoder.decode(""), null);
		
		// The agreement store is consulted only when all three values are missing here; if even
		// one is present, the stored values are kept as they are.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(agreeState) && StringUtils.isEmpty(date))
		{
			LauncherAgreementData agreementData = LauncherAgreementData.getInstance();
			agreementData.init(context);
			if (agreementData.exists() == true)
			{
				name = agreementData.getCustomerName();
				agreeState = agreementData.getAgreeState();
				date = agreementData.getChangedDate();
			}
		}
		
		// SharedPreferences runs clear before the puts when changes are applied, whatever the call
		// order. The three agreement keys therefore survive, and so does any other change already
		// staged on this shared editor. A null value leaves that key absent.
		editor.clear();
		editor.putString(StringDecoder.decode(""), name);
		editor.putString(StringDecoder.decode(""), agreeState);
		editor.putString(StringDecoder.decode(""), date);
		
	    editor.apply();
	}
	
	public void saveData()
	{
		if (editor == null || preferences == null)
			return;
		
		editor.apply();
	}

	/**
	 * Returns the raw stored string from its key without trying to decrypt it.
	 */
	public String getMdn_Old()
	{
		if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	public String getMdn()
	{
		if (editor == null || preferences == null)
            return null;

		String enc = preferences.getString(StringDecoder.decode(""), null);
        // A stored value that does not start with the decoded marker is taken as ciphertext and
        // decrypted with CryptoUtil2. An empty value, or one that starts with the marker, leads to
        // a plain read of the key below.
        if(!StringUtils.isEmpty(enc) && !enc.startsWith(StringDecoder.decode(""))){
        	return CryptoUtil2.decrypt(enc, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        }else{
        	return preferences.getString(StringDecoder.decode(""), null);
        }
	}
	
	public String getPayloadVer()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	public String getLauncherVer()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	public String getNetworkOP()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	public String getModelName()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	/**
	 * Falls back to a second key when the first is missing or empty, so an older record that only
	 * has the alternate key still yields a value.
	 */
	public String getPlatformType()
	{
        if (editor == null || preferences == null)
            return null;
        
    	String osver = preferences.getString(StringDecoder.decode(""), null);
    	if (osver == null || osver.length() == 0)
    	{
    		osver = preferences.getString(StringDecoder.decode(""), null);
    	}
    	
        return osver;
	}

	/**
	 * Reads the live API level and ignores any value stored through setPlatformVer.
	 */
	public String getPlatformVer()
	{
        return Integer.toString(Build.VERSION.SDK_INT);
	}

	public String getLauncherID()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}
	
	public String getInvokeMethod()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}
	
	public String getChangedDate()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}
	
	public String getAgreeState()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}
	
	/**
	 * Checks the overlay permission live on every call. When the permission is held, it stores the
	 * flag and applies the whole editor, so any pending setter changes are saved as a side effect.
	 */
	public String getCanDrawOverlays()
	{
		if (context == null)
			return StringDecoder.decode("");
		
		if (Settings.canDrawOverlays(context))
		{
			putValue(StringDecoder.decode(""));
			saveData();
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("");
	}
	
	public String getClientID()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	/**
	 * Expects the already-encrypted form, as produced in checkLauncherVersion, because getMdn
	 * decrypts whatever is stored here. The change is only staged until saveData.
	 */
	public void setMdn(String mdn)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), mdn);
	}
	
	public void setInvokeMethod(String method)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), method);
	}
	
	public void setPayloadVer(String payloadver)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), payloadver);
	}
	
	public void setLauncherVer(String launcherver)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), launcherver);
	}
	
	public void setNetworkOP(String networkop)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), networkop);
	}

	public void setModelName(String modelname)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), modelname);
	}

	/**
	 * Returns -1 before init or when no icon is stored. Any other stored text is converted by
	 * StringUtils.safeParseInt.
	 */
	public int getIconID()
	{
        if (editor == null || preferences == null)
            return -1;

        String iconid = preferences.getString(StringDecoder.decode(""), null);
        if (iconid == null) {
        	return -1;
        }
        return StringUtils.safeParseInt(iconid);
	}
	
	public void setIconID(String iconid)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), iconid);
	}
	
	public void setMngNumber(String mngnumber)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), mngnumber);
	}
	
	public void setCustomerName(String customername)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), customername);
	}
	
	public void setAgreeState(String agreeState)
	{
        if (editor == null || preferences == null)
            return;
		
		editor.putString(StringDecoder.decode(""), agreeState);
	}
	
	public void setClientID(String clientid)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), clientid);
	}
	
	public void setChangedDate(String changeddate)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), changeddate);
	}
	
	public String getMngNumber()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}
	
	public String getCustomerName()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}
	
	public void setPlatformVer(String platformver)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), platformver);
	}

	public void setLauncherID(String launcherid)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), launcherid);
	}

	public String getPNSToken()
	{
        if (editor == null || preferences == null)
            return null;

        return preferences.getString(StringDecoder.decode(""), null);
	}

	public void setPNSToken(String pnstoken)
	{
        if (editor == null || preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), pnstoken);
	}
	
	/**
	 * Defaults to false both before init and when the flag was never written.
	 */
	public boolean getProductionCapture()
	{
        if (editor == null || preferences == null)
            return false;

        return preferences.getBoolean(StringDecoder.decode(""), false);
	}

	public void setProductionCapture(boolean bCapture)
	{
        if (editor == null || preferences == null)
            return;

        editor.putBoolean(StringDecoder.decode(""), bCapture);
	}

	/**
	 * Joins the labeled fields in a fixed order; a missing string field is appended as the text
	 * "null" by StringBuilder. Because it calls getCanDrawOverlays, printing this object can write
	 * to and apply the preferences.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
	    builder.append(StringDecoder.decode(""));	builder.append(this.getPlatformType());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getPlatformVer());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getInvokeMethod());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getPNSToken());			builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getLauncherID());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getPayloadVer());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getLauncherVer());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getNetworkOP());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getMngNumber());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getClientID());			builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getModelName());		builder.append(StringDecoder.decode(""));
	    // getIconID returns an int, so a missing icon appears as -1 rather than "null".
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getIconID());			builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getCanDrawOverlays());	builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getCustomerName());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getAgreeState());		builder.append(StringDecoder.decode(""));
	    builder.append(StringDecoder.decode("")); 	builder.append(StringDecoder.decode("")); 	builder.append(this.getChangedDate());
	    
        return builder.toString();
	}
}
