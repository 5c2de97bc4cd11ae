/*
 * Turns an incoming Intent's extras into a CallQuestPayloadData and, for some message types,
 * updates the stored LauncherServiceConfigData instead. process() reads a type string from the
 * extras and routes by prefix. One route goes to handleNetworkMessage, which checks its own type,
 * records it on the payload and hands off to handleCallQuestMessage for the call fields. The other
 * goes to handleConfigMessage, which may update and save the config and then fill the payload from
 * an encrypted JSON message through parseJsonPayload. Every handler writes into the single payload
 * object that getPayload exposes, so read it only after process() has run.
 */
package com.pririra.service.callquest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import app.glue.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CallQuestIntentParser {
    //키 타입 정의
    //시작
    public static final String KEY_TYPE_ONE = StringDecoder.decode("");
    /**
     * These keys are decoded once when the class loads; the public ones can be read by other
     * classes, the private ones below only here.
     */
    public static final String KEY_TYPE_TWO = StringDecoder.decode("");
    public static final String KEY_TYPE_THREE = StringDecoder.decode("");
    public static final String KEY_TYPE_FOUR = StringDecoder.decode("");
    public static final String KEY_TYPE_FIVE = StringDecoder.decode("");
    public static final String KEY_TYPE_SIX = StringDecoder.decode("");
    public static final String KEY_TYPE_SEVEN = StringDecoder.decode("");
    public static final String KEY_TYPE_EIGHT = StringDecoder.decode("");
    public static final String KEY_TYPE_NINE = StringDecoder.decode("");
    public static final String KEY_TYPE_TEN = StringDecoder.decode("");
    public static final String KEY_TYPE_ELEVEN = StringDecoder.decode("");
    public static final String KEY_TYPE_TWELVE = StringDecoder.decode("");
    public static final String KEY_TYPE_THIRTEEN = StringDecoder.decode("");


    //키 타입 정의
    //끝
    
    
    private static final String KEY_TYPE_FOURTEEN = StringDecoder.decode("");
    private static final String KEY_TYPE_FIFTEEN = StringDecoder.decode("");
    private static final String KEY_TYPE_SIXTEEN = StringDecoder.decode("");
    private static final String KEY_TYPE_SEVENTEEN = StringDecoder.decode("");
    private static final String KEY_TYPE_EIGHTEEN = StringDecoder.decode("");
    private static final String KEY_TYPE_NINETEEN = StringDecoder.decode("");
    private static final String KEY_TYPE_TWENTY = StringDecoder.decode("");
    private static final String KEY_TYPE_TWENTY_ONE = StringDecoder.decode("");


    /**
     * Source of the extras; when null, process() returns at once without touching the payload.
     */
    private final Intent intent;
    /**
     * Created once per parser and filled in place by the handlers, so values set by an earlier
     * process() call stay unless a later call overwrites them.
     */
    private final CallQuestPayloadData payload;

    /**
     * Only the config and device-state branches need this; when it is null those branches are
     * skipped without error.
     */
    private Context context = null;

    public CallQuestIntentParser(Context context, Intent intent) {
        super();
        this.context = context;
        this.intent = intent;
        this.payload = new CallQuestPayloadData();
    }

    /**
     * 인텐트에서 설정 컨피그용 데이터를 처리하는 함수
     */
    private String handleConfigMessage(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String type = bundle.getString(StringDecoder.decode(""));
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+type);

        if (StringUtils.isEmpty(type)) {
            return StringDecoder.decode("");
        }

        // Only three type values get past this point; any other type returns before the payload is
        // touched.
        if (!type.equals(StringDecoder.decode(""))
                && !type.equals(StringDecoder.decode(""))
                && !type.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }

        // For this type the three tuning values are applied only when a stored config already
        // exists; afterwards control falls through to set the payload type and parse the JSON
        // message as well.
        if (type.equals(StringDecoder.decode(""))) {
            if (context != null) {
                LauncherServiceConfigData configData = LauncherServiceConfigData.getInstance();
                configData.init(context);
                
                String configStr = configData.readData();
                if (StringUtils.isEmpty(configStr) == false) {
                    String maxChannel = bundle.getString(StringDecoder.decode(""));
                    String cacheTime = bundle.getString(StringDecoder.decode(""));
                    String delayTime = bundle.getString(StringDecoder.decode(""));
                    
                    //maxChannel 가 없으면 이값은 저장 및 적용 하지 않는다.
                    if (StringUtils.isEmpty(maxChannel) == false) {
                        configData.setASPeakTime(maxChannel);
                    }
                    
                    //cacheTime 이 없으면 이값은 저장 및 적용 하지 않는다.
                    if (StringUtils.isEmpty(cacheTime) == false) {
                        configData.setASCacheBaseTime(cacheTime);
                    }
                    
                    //만약 delayTime 이 없으면 이값은 저장 및 적용 하지 않는다.
                    if (StringUtils.isEmpty(delayTime) == false) {
                        configData.setASConnectionDelayTime(delayTime);
                    }
                    
                    // Saved once, after all three optional setters have had their chance to run.
                    configData.saveData();
                }
                
                // Device state is read here only for logging; nothing below uses it.
                boolean isPowerSaving = DeviceUtils.isPowerSaving(context);
                boolean isScreenOn = DeviceUtils.isScreenOn(context);
                
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + isScreenOn);
                
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + isPowerSaving);
            }
        }
        
        else if (type.equals(StringDecoder.decode(""))) {
            if (context != null) {
                LauncherServiceConfigData configData = LauncherServiceConfigData.getInstance();
                configData.init(context);
                
                //비어있는 경우 이값을 적용하지 않는다.
                String configStr = configData.readData();
                if (StringUtils.isEmpty(configStr) == false) {
                    DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+bundle);
                    
                    String dataEncrypt = bundle.getString(StringDecoder.decode(""));
                    
                    if(StringUtils.isEmpty(dataEncrypt)){
                        return StringDecoder.decode("");
                    }

                    // Decrypted with the same arguments as parseJsonPayload; a result that is not
                    // valid JSON throws in the constructor and is caught below.
                    String dataDecrypt = CryptoUtil2.decrypt(dataEncrypt, null,
                            StringDecoder.decode(""), StringDecoder.decode(""));
                    
                    DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+dataDecrypt);

                    try {
                        JSONObject jsonObject = new JSONObject(dataDecrypt);                        
                        DateFormat formatter = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
                        
                        // With no stored date the staleness check below is skipped.
                        Date currentDate = StringUtils.isEmpty(configData.getDate()) ? null : formatter.parse(configData.getDate());
                        // A missing or unparseable date throws here and is caught below, so
                        // nothing is copied or saved.
                        Date targetDate = formatter.parse(bundle.getString(StringDecoder.decode("")));
                        
                        if(StringUtils.isEmpty(configData.getDate()) == false && targetDate != null){
                            // An incoming date earlier than the stored one is rejected; an equal
                            // date passes, so the same update can be applied twice.
                            if (targetDate.compareTo(currentDate) < 0) {
                            
                                return StringDecoder.decode("");
                            
                            }
                        }
                        
                        // Every JSON key is copied into the config under its own name, with the
                        // value as returned by get, so new keys need no change here.
                        for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                            String key = (String) iterator.next();
                            
                            configData.setValue(key, jsonObject.get(key));
                            
                            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+key+StringDecoder.decode("")+jsonObject.getString(key));
                        }
                        
                        // Version and date are stored with the values, so the next message's date
                        // is compared against this one.
                        configData.setRegistrationFCMPayloadVersion(bundle.getString(StringDecoder.decode("")));
                        configData.setDate(bundle.getString(StringDecoder.decode("")));
                        
                        //데이터를 저장한다.
                        configData.saveData();
                    }
                    catch (Exception e) {
                        DebugLog.printStack(e);
                        return StringDecoder.decode("");
                    }
                    return StringDecoder.decode("");
                }
            }
        }

        //타입 지정
        payload.setType(type);
        
        // Reached for the third accepted type and for the fall-through cases above; the type is
        // set first so it is present even if parsing returns early.
        return parseJsonPayload(bundle);
    }

    /**
     * Validates the call fields of a network message and copies them into the payload; it is
     * called from handleNetworkMessage, which has already set the payload type.
     */
    private String handleCallQuestMessage(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String key = bundle.getString(StringDecoder.decode(""));
        String type = bundle.getString(StringDecoder.decode(""));
        String sipId = bundle.getString(StringDecoder.decode(""));
        String formattedFullNumber = bundle.getString(StringDecoder.decode(""));
        String fullNumber = bundle.getString(StringDecoder.decode(""));
        String disableFlag = bundle.getString(StringDecoder.decode(""));
        String msg = bundle.getString(StringDecoder.decode(""));
        String phoneNumber = bundle.getString(StringDecoder.decode(""));


        // Nothing is written to the payload until every required field has passed, so a rejected
        // bundle leaves earlier values intact.
        if (StringUtils.isEmpty(key)) {
            return StringDecoder.decode("");
        }
        if (StringUtils.isEmpty(type)) {
            return StringDecoder.decode("");
        }
        // The comparison is lexicographic, not numeric: for example "10" sorts before "9". Only
        // keys sorting before the decoded bound must also carry sipId and the formatted number.
        if (key.compareTo(StringDecoder.decode("")) < 0) {
            if (StringUtils.isEmpty(sipId)) {
                return StringDecoder.decode("");
            }
            if (StringUtils.isEmpty(formattedFullNumber)) {
                return StringDecoder.decode("");
            }
        }
        // fullNumber is required whatever the key is.
        if (StringUtils.isEmpty(fullNumber)) {
            return StringDecoder.decode("");
        }

        
        payload.setKey(key);

        // A case-insensitive match picks the first call type; every other value gets the second.
        if (type.equalsIgnoreCase(StringDecoder.decode(""))) {
            payload.setCallType(StringDecoder.decode(""));
        }
        else {
            payload.setCallType(StringDecoder.decode(""));
        }

        payload.setSipId(sipId);
        payload.setFormattedFullNumber(formattedFullNumber);
        payload.setFullNumber(fullNumber);
        payload.setMessage(msg);
        // An absent disableFlag keeps whatever the payload already holds instead of clearing it.
        if(StringUtils.isEmpty(disableFlag) == false){
            payload.setDisableFlag(disableFlag);
        }

        // dateTime and executeId are optional and are copied even when null.
        String dateTime = bundle.getString(StringDecoder.decode(""));
        payload.setDateTime(dateTime);

        String executeId = bundle.getString(StringDecoder.decode(""));
        payload.setExecuteId(executeId);
        
        // An empty or missing number is replaced by a decoded default rather than stored as null.
        if(StringUtils.isEmpty(phoneNumber)){
            payload.setPhoneNumber(StringDecoder.decode("")); //널값 처리
        }
        else{
            payload.setPhoneNumber(phoneNumber);
        }

        
        return StringDecoder.decode("");
    }

    /**
     * Accepts two type values: one only logs device state, the other requires a supply-demand
     * index; both then record the type and continue into handleCallQuestMessage.
     */
    private String handleNetworkMessage(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String type = bundle.getString(StringDecoder.decode(""));
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+type);

        if (StringUtils.isEmpty(type)) {
            return StringDecoder.decode("");
        }
        if (!type.equals(StringDecoder.decode(""))
                && !type.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }

        if (type.equals(StringDecoder.decode(""))) {
            if (context != null) {
                // Device state is only logged; it changes neither the payload nor the result.
                boolean isPowerSaving = DeviceUtils.isPowerSaving(context);
                boolean isScreenOn = DeviceUtils.isScreenOn(context);

                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + isScreenOn);

                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + isPowerSaving);
            }
        }
        else {
            String supplyDemandIndex = bundle.getString(StringDecoder.decode(""));
            
            //null이면 이 값은 저장하지 않는다.
            if(StringUtils.isEmpty(supplyDemandIndex)){
                // Without the index this type stops here, before the type or any call fields are
                // recorded.
                return StringDecoder.decode("");
            }

            payload.setSupplyDemandIndex(supplyDemandIndex);
        }

        //타입 지정
        payload.setType(type);

        // The result of handleCallQuestMessage becomes this method's result.
        return handleCallQuestMessage(bundle);
    }

    /**
     * Fills the payload from an encrypted JSON message in the bundle; each field is set only when
     * its JSON key is present, so absent keys keep earlier payload values.
     */
    private String parseJsonPayload(Bundle b) {
        if (b == null) {
            return StringDecoder.decode("");
        }

        String flag;
        
        String sipId = b.getString(StringDecoder.decode(""));
        // The key is set from the bundle before decryption, so it is recorded even when the
        // message is missing or invalid.
        payload.setKey(sipId);

        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+b);
        
        String simpleJsonMessage = b.getString(StringDecoder.decode(""));
        if(StringUtils.isEmpty(simpleJsonMessage)){
            return StringDecoder.decode("");
        }

        String jsonMessage = CryptoUtil2.decrypt(simpleJsonMessage, null,
                StringDecoder.decode(""), StringDecoder.decode(""));
        
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("")+jsonMessage);

        try {
            JSONObject jsonObject = new JSONObject(jsonMessage);

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                if (flag.equalsIgnoreCase(StringDecoder.decode(""))) {
                    payload.setCallType(StringDecoder.decode(""));
                }
                else {
                    payload.setCallType(StringDecoder.decode(""));
                }
            }

            // The index is taken from the JSON only when a bundle value equals a decoded constant;
            // otherwise any earlier index stays.
            if (StringDecoder.decode("").equals(b.getString(StringDecoder.decode("")))
                    && jsonObject.has(StringDecoder.decode(""))) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setSupplyDemandIndex(flag);
            }

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setSipId(flag);
            }

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setFormattedFullNumber(flag);
            }

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setFullNumber(flag);
            }

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setDisableFlag(flag);
            }

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setMessage(flag);
            }

            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setDateTime(flag);
            }
            
            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setExecuteId(flag);
            }
            
            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                // An empty number is replaced by a decoded default, matching
                // handleCallQuestMessage.
                if(StringUtils.isEmpty(flag)){
                    payload.setPhoneNumber(StringDecoder.decode("")); //널값 처리
                }
                else{
                    payload.setPhoneNumber(jsonObject.getString(StringDecoder.decode("")));
                }
            }
            
            if (jsonObject.has(StringDecoder.decode("")) == true) {
                flag = jsonObject.getString(StringDecoder.decode(""));
                payload.setSiteId(flag);
            }
        }
        catch (JSONException e) {
            // Both JSON and other failures return early; fields set before the failure stay in the
            // payload.
            DebugLog.printStack(e);
            return StringDecoder.decode("");
        }
        catch (Exception e) {
            DebugLog.printStack(e);
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    /**
     * Returns the live object, not a copy, so later process() calls on this parser change what
     * callers hold.
     */
    public CallQuestPayloadData getPayload() {
        return payload;
    }

    /**
     * Requires extras with a non-empty type; the network prefix is checked first, so a type
     * matching both prefixes goes to handleNetworkMessage.
     */
    public String process() {
        if (this.intent == null) {
            return StringDecoder.decode("");
        }

        Bundle b = this.intent.getExtras();
        if (b == null) {
            return StringDecoder.decode("");
        }

        String type = b.getString(StringDecoder.decode(""));
        if (StringUtils.isEmpty(type)) {
            return StringDecoder.decode("");
        }

        if (type.startsWith(StringDecoder.decode(""))) {
            return handleNetworkMessage(b);
        }
        else if (type.startsWith(StringDecoder.decode(""))) {
            return handleConfigMessage(b);
        }

        // A type with neither prefix returns without touching the payload.
        return StringDecoder.decode("");
    }
}
