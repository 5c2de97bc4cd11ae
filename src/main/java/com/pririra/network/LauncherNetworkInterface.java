/*
 * Runs one launcher server exchange per call to run, after init2 has stored a context, a service
 * type and the holder's pushed payload. run migrates a legacy stored number and loads the local
 * and agreement records plus six device flags. It then dispatches on the type to a registration,
 * ack, service, delete or agreement request. Each request packs the records, flags and app version
 * into a payload, picks a URL from stored config, a per-type default or the pushed payload, and
 * posts it with a callback object built around this instance. The public static methods forward to
 * the private result handlers, which copy reply fields into the local record or report a numbered
 * error through LauncherPririRa.sendResult.
 */
package com.pririra.network;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherPririRaPreparation;
import com.pririra.launcher.LauncherServiceType;
import com.pririra.launcher.data.LauncherAgreementData;
import com.pririra.launcher.data.LauncherApiData;
import com.pririra.launcher.data.LauncherErrorCode;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.launcher.data.LauncherTemporaryData;
import com.pririra.network.dto.AgreementPayloadBuilder;
import com.pririra.network.dto.DeletePayloadBuilder;
import com.pririra.network.dto.InfoPushPayloadBuilder;
import com.pririra.network.dto.LauncherPayloadBuilder;
import com.pririra.network.dto.ServerResponse;
import com.pririra.network.dto.ServicePayloadBuilder;
import com.pririra.network.dto.StatusPayloadBuilder;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestPayloadHolder;
import com.pririra.service.callquest.CallQuestService;
import com.pririra.service.callquest.CallQuestServiceComparator;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.service.callquest.infopush.InfoPushViewHolder;
import com.pririra.service.callquest.infopush.ServiceStopListener;
import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.ExecutorManager;
import com.pririra.util.FeedbackSender;
import com.pririra.util.PhonePermissionChecker;
import com.pririra.util.ResourceUtil;
import com.pririra.util.ServiceRestrictionChecker;
import com.pririra.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.glue.AckCallback;
import app.glue.AgreeCallback;
import app.glue.DeleteCallback;
import app.glue.InfoPushCallback;
import app.glue.LauncherHolder;
import app.glue.RegistrationCallback;
import app.glue.ServiceCallback;
import app.glue.StringDecoder;

import org.json.JSONObject;

/**
 * LauncherNetworkInterface 인터페이스
 * 런처에서 서버 통신을 할 수 있도록 인터페이스 기능 생성
 */
public class LauncherNetworkInterface {

    /**
     * Tag passed to the DebugLog debug and info calls in this class; decoded once when the class
     * loads.
     */
    private static final String logTag = StringDecoder.decode("");
    /**
     * Set only by init2. run returns false while it is null, but several other methods dereference
     * it without a check, so init2 must be called first.
     */
    private Context context;
    /**
     * Local registration record, assigned in loadSettings. Request builders and result handlers
     * dereference it, so run must have executed at least once before any of them or they fail on a
     * null field.
     */
    private LauncherLocalData localData;
    /**
     * Pending agreement record, loaded with localData. When a success reply is stored, its
     * customer name, agree state and changed date are copied into localData and this record is
     * deleted.
     */
    private LauncherAgreementData agreementData;
    /**
     * Snapshot of the holder's payload taken in init2. sendServiceRequest reports an error when it
     * is null, and it is attached to every CallQuest feedback report.
     */
    private CallQuestPayloadData payloadData = null;
    /**
     * Chooses the branch in run and the URL path in buildServerUrl and resolveServerUrl.
     */
    private LauncherServiceType serviceType;

    /**
     * Agree state read from agreementData in loadSettings and passed unchanged into the ack,
     * registration and service payloads.
     */
    private String agreeState;
    /**
     * Holds DeviceUtils.isAppBackgroundRestricted and is refreshed on every loadSettings. All six
     * flags go to the payload builders in the same positional order, so each builder's parameter
     * order decides what each slot means.
     */
    private boolean isNetworkRestricted = false;
    /**
     * Set to true when DeviceUtils.isDataSaverEnabled reports true. loadSettings never sets it
     * back to false, so once true it stays true for the life of this instance.
     */
    private boolean isDeviceSecure = false;
    /**
     * Holds DeviceUtils.isNetworkTypeUnknown, refreshed in loadSettings.
     */
    private boolean isSmsPermitted = false;
    /**
     * Holds DeviceUtils.hasNfc, refreshed in loadSettings.
     */
    private boolean isLocationEnabled = false;
    /**
     * Holds DeviceUtils.isCheckPassed, refreshed in loadSettings.
     */
    private boolean isBatteryOptimized = false;
    /**
     * Holds DeviceUtils.isPowerSaving, refreshed in loadSettings.
     */
    private boolean isPhoneStatePermitted = false;
    /**
     * Optional listener. sortAndApplyServices hands it to the service object, and
     * stopInfoPushService calls onStopService on it once and then clears it, so a second stop does
     * nothing.
     */
    private ServiceStopListener infoPushService = null;

    /**
     * Must be called before run. Calling it again replaces the context and type and takes a fresh
     * snapshot of the holder's payload.
     */
    public void init2(Context context, LauncherServiceType serviceType) {
        this.context = context;
        payloadData = CallQuestPayloadHolder.getInstance().getPayloadData();
        this.serviceType = serviceType;
    }

    /**
     * The listener is attached on the next service list that is applied. showErrorResult stops and
     * drops it, except for the one status that stopInfoPushService excludes. Passing null detaches
     * it.
     */
    public void setInfoPushService(ServiceStopListener infoPushService) {
        this.infoPushService = infoPushService;
    }

    /**
     * Returns false when the context is null, when a branch's required temporary value is empty,
     * or when the type has no branch. Otherwise it returns true once the request method has run,
     * even if that method stopped early after reporting an error; the server outcome arrives later
     * through the callbacks. migrateOldMdn runs before loadSettings so any migrated number is
     * already saved when the local record is loaded. The registration flag is cleared at the start
     * and set again only by ACK_ONLY.
     */
    public boolean run() {
        if (context == null) {
            return false;
        }

        migrateOldMdn();

        loadSettings();
        LauncherPririRa.getInstance().setLauncherRegistration(false);

        // Clears the debug buffer so the log line that follows starts a fresh trace for this run.
        DebugLog.clearLogBuffer();
        DebugLog.appendLog(StringDecoder.decode("") + serviceType.name() + StringDecoder.decode(""));

        // The temporary record supplies the gate values checked below: the push token for
        // REGISTRATION, the launcher ID for both ack types and the delete number for both delete
        // types.
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);

        boolean result = true;
        switch (serviceType) {
            case REGISTRATION: {
                DebugLog.debug(logTag, StringDecoder.decode(""));
                refreshCache();
                // With no pending push token there is nothing to register, so run returns false
                // and no request is sent.
                if (StringUtils.isEmpty(tempData.getTempPNSToken())) {
                    return false;
                }
                sendRegistrationRequest();
                break;
            }

            case ACK: {
                DebugLog.debug(logTag, StringDecoder.decode(""));
                refreshCache();
                if (StringUtils.isEmpty(tempData.getTempLauncherID())) {
                    return false;
                }
                // Stamps the ack time in preferences before the request is posted, so the stamp is
                // written even when the ack later fails.
                saveRegistrationResultTemp();
                sendAckRequest(false);
                break;
            }
            case ACK_ONLY: {
                DebugLog.debug(logTag, StringDecoder.decode(""));
                refreshCache();
                if (StringUtils.isEmpty(tempData.getTempLauncherID())) {
                    return false;
                }
                saveRegistrationResultTemp();
                // True makes a number mismatch in sendAckRequest wipe the record and report an
                // error instead of requesting a new push token.
                sendAckRequest(true);
                // The flag is set right after the ack is dispatched, before any reply has arrived.
                LauncherPririRa.getInstance().setLauncherRegistration(true);
                break;
            }

            // SERVICE and SVCAGREE have no temporary-data gate here; their request methods make
            // their own checks and report through showErrorResult.
            case SERVICE:
                DebugLog.debug(logTag, StringDecoder.decode(""));
                sendServiceRequest();
                break;

            case DELETE:
            case DELETE_ONLY:
                DebugLog.debug(logTag, StringDecoder.decode(""));
                if (StringUtils.isEmpty(tempData.getTempDeleteMdn())) {
                    return false;
                }

                // DELETE sends true and DELETE_ONLY sends false. The flag is only passed on to
                // DeleteCallback.
                if (serviceType == LauncherServiceType.DELETE) {
                    sendDeleteRequest(tempData.getTempDeleteMdn(), true);
                } else {
                    sendDeleteRequest(tempData.getTempDeleteMdn(), false);
                }
                break;

            case SVCAGREE: {
                DebugLog.debug(logTag, StringDecoder.decode(""));
                sendAgreeRequest();
                break;
            }

            // Types without a branch, such as FEEDBACK, which buildServerUrl has a path for, make
            // run return false without sending anything.
            default:
                result = false;
                break;

        }
        return result;
    }

    /**
     * Writes the current epoch millis under a decoded key in a private preferences file named from
     * the package name plus two decoded suffixes; apply saves it asynchronously. The logged time
     * and the stored time come from separate clock reads, so they can differ slightly.
     */
    private void saveRegistrationResultTemp() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName() + StringDecoder.decode("") + StringDecoder.decode(""),
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            DebugLog.info(logTag, StringDecoder.decode("") + System.currentTimeMillis());
            editor.putLong(StringDecoder.decode(""), System.currentTimeMillis());
            editor.apply();
        }
    }

    private void refreshCache() {
        ExecutorManager.getInstance().getExecutor();
    }

    /**
     * canUseFullScreenIntent only exists from API 34, so older devices report true without asking.
     * The value is recomputed for every payload, not cached in a field.
     */
    private boolean isFullScreenIntentAllowed() {
        if (Build.VERSION.SDK_INT < 34) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(StringDecoder.decode(""));
        return nm.canUseFullScreenIntent();
    }

    /**
     * Needs both a pending agreement record and a local record. The first one missing is reported
     * through showErrorResult and nothing is sent. Otherwise the payload, made of both records and
     * the app version, goes by FeedbackRequest with an AgreeCallback to the URL from
     * buildServerUrl. Exceptions thrown while building or sending are only logged.
     */
    private void sendAgreeRequest() {

        DebugLog.debug(logTag, StringDecoder.decode(""));
        boolean isReqEnable = true;
        if (!agreementData.exists()) {
            isReqEnable = false;
            showErrorResult(StringDecoder.decode(""));
        } else if (!localData.exists()) {
            isReqEnable = false;
            showErrorResult(StringDecoder.decode(""));
        }

        if (!isReqEnable) {
            return;
        }

        try {
            PririRaProtocol.NetworkMode networkMode = getRequestMode();
            String reqData = StatusPayloadBuilder.build(networkMode
                , localData
                , agreementData
                , getAppVersionName(context));
            String url = buildServerUrl();
            FeedbackRequest feedbackRequest = new FeedbackRequest();
            AgreeCallback callback = new AgreeCallback(this);
            feedbackRequest.send(callback, url, reqData, networkMode, StringDecoder.decode(""));

        } catch (Exception e) {
            DebugLog.printStack(e);
        }

    }

    /**
     * Initialises the local and agreement singletons for the context, copies the agree state and
     * refreshes the device flags. The source call for each flag is noted on its field.
     */
    private void loadSettings() {

        localData = LauncherLocalData.getInstance();
        localData.init(context);

        agreementData = LauncherAgreementData.getInstance();
        agreementData.init(context);

        LauncherPririRa.getInstance().getDebugListener();

        agreeState = agreementData.getAgreeState();
        // The only assignment to isDeviceSecure in this class, which is why it can turn true but
        // never back to false.
        if (DeviceUtils.isDataSaverEnabled(context)) {
            isDeviceSecure = true;
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + isDeviceSecure);
        isPhoneStatePermitted = DeviceUtils.isPowerSaving(context);

        isNetworkRestricted = DeviceUtils.isAppBackgroundRestricted(context);
        DebugLog.debug(logTag, StringDecoder.decode("") + isNetworkRestricted);

        isSmsPermitted = DeviceUtils.isNetworkTypeUnknown(context);
        DebugLog.debug(logTag, StringDecoder.decode("") + isSmsPermitted);

        isLocationEnabled = DeviceUtils.hasNfc(context);

        isBatteryOptimized = DeviceUtils.isCheckPassed(context);
    }

    /**
     * Copies the current launcher ID into the temporary record, blanks its pending delete number
     * and saves it. It then wipes the local record and starts a new push token download, so a
     * later registration can reuse the same launcher ID. The ID is read before the wipe. Reached
     * from sendServiceRequest when the record is missing or incomplete, and from resetTempDataOf.
     */
    private void backupAndReset() {

        String launcherID = localData.getLauncherID();

        LauncherTemporaryData launcherTemporaryData = LauncherTemporaryData.getInstance();
        launcherTemporaryData.init(context);
        launcherTemporaryData.setTempLauncherID(launcherID);
        launcherTemporaryData.setTempDeleteMdn("");
        launcherTemporaryData.saveData();

        localData.deleteData();

        requestPushToken();
    }

    /**
     * Only starts the token download through a fresh LauncherPririRaPreparation, passing null as
     * its second argument; nothing here waits for the result.
     */
    private void requestPushToken() {
        LauncherPririRaPreparation preparation = new LauncherPririRaPreparation(context, null);
        preparation.startPushTokenDownload();
    }

    /**
     * Returns null when the context or the telephony service is missing, when
     * PhonePermissionChecker refuses, when both of two permissions are denied, or when the device
     * lacks a given system feature. Granting either permission is enough. Otherwise it returns
     * TelephonyManager.getSimOperator. Callers treat a null or empty result as unreadable.
     */
    private String readSimOperator() {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
            StringDecoder.decode(""));
        if (telephonyManager == null) {
            return null;
        }
        if (!PhonePermissionChecker.isPermitted(context)) {
            return null;
        }

        if (context.checkSelfPermission(StringDecoder.decode("")) == PackageManager.PERMISSION_DENIED &&
            context.checkSelfPermission(StringDecoder.decode("")) == PackageManager.PERMISSION_DENIED) {
            return null;
        }

        if (!context.getPackageManager().hasSystemFeature(StringDecoder.decode(""))) {
            return null;
        }
        return telephonyManager.getSimOperator();
    }

    /**
     * A missing reply or code, and any code other than the success constant, each return a decoded
     * status without touching storage. On success the agreement fields are copied into the local
     * record, which is saved before the agreement record is deleted. Reached through
     * processCustomerResult.
     */
    private String saveCustomerAgreement(ServerResponse respData, String errorCode) {
        if (respData == null || StringUtils.isEmpty(errorCode)) {
            return StringDecoder.decode("");
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + errorCode);

        if (!StringDecoder.decode("").equals(errorCode)) {
            return StringDecoder.decode("");
        } else {
            localData.setCustomerName(agreementData.getCustomerName());
            localData.setAgreeState(agreementData.getAgreeState());
            localData.setChangedDate(agreementData.getChangedDate());
            localData.saveData();

            agreementData.deleteData();

            return StringDecoder.decode("");
        }
    }

    /**
     * Checks run in a fixed order and the first match decides the status: a missing reply or code,
     * a country code rejected by ServiceRestrictionChecker, one specific code, a code flagged by
     * isInvalidAgreeState, then any code other than the success constant. Only the success path
     * writes. Example: an empty client ID, an empty MngNumber and no pending agreement leave
     * isSaveRequired false, so saveData is skipped.
     */
    private String saveRegistrationResult(ServerResponse respData, String errorCode) {
        if (respData == null || StringUtils.isEmpty(errorCode)) {
            return StringDecoder.decode("");
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + errorCode);
        // With a null context the country check is skipped and processing continues with the code
        // checks.
        if (context != null && !ServiceRestrictionChecker.getInstance().isAllowed(context, respData.getCountryCode())) {
            return StringDecoder.decode("");
        }

        if (StringDecoder.decode("").equals(errorCode)) {
            return StringDecoder.decode("");
        }

        if (isInvalidAgreeState(errorCode)) {
            return StringDecoder.decode("");
        }

        if (!StringDecoder.decode("").equals(errorCode)) {
            return StringDecoder.decode("");
        } else {
            boolean isSaveRequired = false;

            if (!StringUtils.isEmpty(respData.getClientId())) {
                isSaveRequired = true;
                localData.setClientID(respData.getClientId());
            }

            if (!StringUtils.isEmpty(respData.getMngNumber())) {
                isSaveRequired = true;
                localData.setMngNumber(respData.getMngNumber());
            }

            // The pending agreement is copied and then deleted here. The copy only becomes
            // persistent through the saveData below, which runs because isSaveRequired is now
            // true.
            if (agreementData.exists()) {
                isSaveRequired = true;
                localData.setCustomerName(agreementData.getCustomerName());
                localData.setAgreeState(agreementData.getAgreeState());
                localData.setChangedDate(agreementData.getChangedDate());
                agreementData.deleteData();
            }

            if (isSaveRequired) {
                localData.saveData();
            }

            return StringDecoder.decode("");
        }
    }

    /**
     * Only classifies the reply and writes nothing. A missing reply or empty code, a code other
     * than the constant, and a match each return their own decoded status. Reached through
     * processResultCode.
     */
    private String evaluateResultCode(ServerResponse respData, String errorCode) {
        if (respData == null || StringUtils.isEmpty(errorCode)) {
            return StringDecoder.decode("");
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + errorCode);

        if (!StringDecoder.decode("").equals(errorCode)) {
            return StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    /**
     * On the success code, only a non-empty client ID and a non-empty MngNumber are stored, and
     * saveData runs once if either was applied. Any other code returns a status with no writes.
     * Reached through processAckResult.
     */
    private String saveClientInfo(ServerResponse respData, String errorCode) {
        if (respData == null || StringUtils.isEmpty(errorCode)) {
            return StringDecoder.decode("");
        }

        boolean isSaveRequired = false;
        DebugLog.debug(logTag, StringDecoder.decode("") + errorCode);

        if (!StringDecoder.decode("").equals(errorCode)) {
            return StringDecoder.decode("");
        } else {
            if (!StringUtils.isEmpty(respData.getClientId())) {
                isSaveRequired = true;
                localData.setClientID(respData.getClientId());
            }

            if (!StringUtils.isEmpty(respData.getMngNumber())) {
                isSaveRequired = true;
                localData.setMngNumber(respData.getMngNumber());
            }

            if (isSaveRequired) {
                localData.saveData();
            }

            return StringDecoder.decode("");
        }
    }

    /**
     * Every failure branch wipes the local record before returning: a missing reply or code, a
     * rejected country, three decoded codes, and any code that
     * LauncherErrorCode.successServiceRegistration rejects. On success the record is rebuilt with
     * the launcher ID from the temporary record, the responseCode argument as the PNS token, and
     * the reply's MngNumber and client ID even if empty, plus any pending agreement.
     */
    private String saveDeleteResult(ServerResponse respData, String errorCode, String responseCode) {
        if (respData == null || StringUtils.isEmpty(errorCode)) {
            localData.deleteData();
            return StringDecoder.decode("");
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + errorCode);
        // A null context skips the country check, as in saveRegistrationResult, but a rejection
        // here also wipes the local record.
        if (context != null && !ServiceRestrictionChecker.getInstance().isAllowed(context, respData.getCountryCode())) {
            localData.deleteData();
            return StringDecoder.decode("");
        }

        if (StringDecoder.decode("").equals(errorCode)) {
            localData.deleteData();
            return StringDecoder.decode("");
        } else if (StringDecoder.decode("").equals(errorCode)) {
            localData.deleteData();
            return StringDecoder.decode("");
        } else if (StringDecoder.decode("").equals(errorCode)) {
            localData.deleteData();
            return StringDecoder.decode("");
        } else if (!LauncherErrorCode.successServiceRegistration(errorCode)) {
            localData.deleteData();
            return StringDecoder.decode("");
        } else {
            // Re-initialises the temporary record so the launcher ID used below is the one
            // currently stored.
            LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
            tempData.init(context);

            localData.setLauncherID(tempData.getTempLauncherID());
            localData.setPNSToken(responseCode);
            localData.setMngNumber(respData.getMngNumber());
            localData.setClientID(respData.getClientId());

            localData.checkLauncherVersion();

            if (agreementData.exists()) {
                localData.setCustomerName(agreementData.getCustomerName());
                localData.setAgreeState(agreementData.getAgreeState());
                localData.setChangedDate(agreementData.getChangedDate());
                agreementData.deleteData();
            }

            // Saved before the service list is applied, so the rebuilt record is kept even if
            // applying the services throws.
            localData.saveData();

            // Only this success code applies the reply's services, through a CallQuestService
            // built for the payload's phone number; other success codes return without them.
            // payloadData is dereferenced here, so it must be non-null on this path.
            if (StringDecoder.decode("").equals(errorCode)) {

                List<CallQuestServiceData> services = respData.getServices();
                CallQuestService callQuestService = new CallQuestService(context, payloadData.getPhoneNumber());
                return sortAndApplyServices(callQuestService, services);
            } else {
                return StringDecoder.decode("");
            }
        }
    }

    /**
     * Each failure branch sends a CallQuest feedback report carrying payloadData and returns a
     * status. The checks are a missing reply or status, a rejected country, an invalid agree
     * state, and any status other than the success constant. Unlike saveDeleteResult, failures
     * leave the local record intact. On success, non-empty IDs are saved and the reply's services
     * are applied. Reached through processServiceResult.
     */
    private String saveServiceResult(CallQuestService callQuestService, ServerResponse respData, String errorStatus) {
        if (respData == null || StringUtils.isEmpty(errorStatus)) {
            DebugLog.debug(logTag, StringDecoder.decode(""));
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            return StringDecoder.decode("");
        }

        if (context != null && !ServiceRestrictionChecker.getInstance().isAllowed(context, respData.getCountryCode())) {
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            return StringDecoder.decode("");
        }

        if (isInvalidAgreeState(errorStatus)) {
            DebugLog.debug(logTag, StringDecoder.decode(""));
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            return StringDecoder.decode("");
        }

        if (!StringDecoder.decode("").equals(errorStatus)) {
            DebugLog.debug(logTag, StringDecoder.decode(""));
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            return StringDecoder.decode("");
        } else {
            boolean isSaveRequired = false;
            DebugLog.debug(logTag, StringDecoder.decode(""));

            if (!StringUtils.isEmpty(respData.getClientId())) {
                isSaveRequired = true;
                localData.setClientID(respData.getClientId());
            }

            if (!StringUtils.isEmpty(respData.getMngNumber())) {
                isSaveRequired = true;
                localData.setMngNumber(respData.getMngNumber());
            }

            if (isSaveRequired) {
                localData.saveData();
            }

            return sortAndApplyServices(callQuestService, respData.getServices());
        }
    }

    /**
     * True when errorStatus equals any of three decoded codes. A status that StringUtils.isEmpty
     * accepts returns false before any comparison.
     */
    private boolean isInvalidAgreeState(String errorStatus) {
        if (StringUtils.isEmpty(errorStatus)) {
            return false;
        }

        if (StringDecoder.decode("").equals(errorStatus)) {
            return true;
        }

        if (StringDecoder.decode("").equals(errorStatus)) {
            return true;
        }

        if (StringDecoder.decode("").equals(errorStatus)) {
            return true;
        }

        return false;
    }

    /**
     * A null or empty list returns at once and leaves the current services untouched. Otherwise
     * the info push view is dismissed and the service reset before the sort. So if the first
     * sorted entry's remark matches either excluded value, the old services are gone and nothing
     * new is set. Collections.sort reorders the caller's list in place, and only the first entry
     * is checked. Example: three services whose first remark matches neither value are logged as 0
     * to 2 and stored.
     */
    private String sortAndApplyServices(CallQuestService callQuestService, List<CallQuestServiceData> callQuestServices) {
        if (callQuestServices == null || callQuestServices.isEmpty()) {
            return StringDecoder.decode("");
        } else {
            InfoPushViewHolder.dismissInstance();
            callQuestService.resetAll();
            Collections.sort(callQuestServices, new CallQuestServiceComparator());
            if (!StringDecoder.decode("").equals(callQuestServices.get(0).getRemark()) && !StringDecoder.decode("").equals(callQuestServices.get(0).getRemark())) {
                int size = callQuestServices.size();
                int index = 0;
                while (index < size) {
                    CallQuestServiceData data = callQuestServices.get(index);
                    DebugLog.debug(logTag, StringDecoder.decode("") + index + StringDecoder.decode("") + data.toString());
                    index++;
                }

                callQuestService.setDataList(callQuestServices);

                // The listener is attached only when a list was actually set; a skipped list
                // leaves it unattached.
                if (infoPushService != null) {
                    callQuestService.setInfoPushListener(infoPushService);
                }
            }
            return StringDecoder.decode("");
        }
    }

    /**
     * simOperator here holds the device number from DeviceUtils.getPhoneNumber and mdnNumber the
     * stored number. An empty device number reports an error. An empty stored number, or one that
     * differs from the device number ignoring case, goes to deleteAndRegister. Only after
     * prepareDeviceInfo succeeds is the ack built, stamped by buildRequestTimestamp(true), and
     * posted through HttpClient2 with an AckCallback. Exceptions are only logged.
     */
    private void sendAckRequest(boolean isRegistration) {

        DebugLog.debug(logTag, StringDecoder.decode(""));
        String simOperator = DeviceUtils.getPhoneNumber(context);
        String mdnNumber = localData.getMdn();

        if (StringUtils.isEmpty(simOperator)) {
            DebugLog.debug(logTag, StringDecoder.decode(""));
            showErrorResult(StringDecoder.decode(""));
            return;
        }

        if (StringUtils.isEmpty(mdnNumber)) {
            deleteAndRegister(isRegistration);
            return;
        }

        if (!StringUtils.isEmpty(simOperator)) {
            // A device number equal to this decoded constant is accepted without being compared to
            // the stored number. Example: stored A with device a passes the ignore-case match,
            // while device B triggers deleteAndRegister.
            if (!StringDecoder.decode("").equals(simOperator)) {
                if (!mdnNumber.equalsIgnoreCase(simOperator)) {
                    deleteAndRegister(isRegistration);
                    return;
                }
            }
        }

        // Stops when the SIM operator cannot be read; prepareDeviceInfo has already reported that
        // error.
        if (!prepareDeviceInfo()) {
            return;
        }

        try {

            PririRaProtocol.NetworkMode networkMode = getRequestMode();
            String reqData = LauncherPayloadBuilder.buildLauncherJsonForType(networkMode
                , localData
                , agreementData
                , getPayloadVersion()
                , isDeviceSecure
                , isPhoneStatePermitted
                , isNetworkRestricted
                , isSmsPermitted
                , isLocationEnabled
                , isBatteryOptimized
                , isFullScreenIntentAllowed()
                , agreeState
                , buildRequestTimestamp(true)
                , getAppVersionName(context)
                , buildLocaleJson());
            String url = buildServerUrl();
            HttpClient2 httpClient2 = new HttpClient2();
            AckCallback callback = new AckCallback(this);
            httpClient2.post(callback, url, reqData, networkMode, StringDecoder.decode(""));
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Both paths wipe the local record. With isRegistration true (ACK_ONLY) an error is reported
     * and the flow stops. Otherwise a new push token download is started.
     */
    private void deleteAndRegister(boolean isRegistration) {
        if (isRegistration) {
            localData.deleteData();
            showErrorResult(StringDecoder.decode(""));
        } else {
            localData.deleteData();
            requestPushToken();
        }

    }

    /**
     * Gate checks run in order, and each reports its own status and aborts: a rooted device, an
     * empty pending push token, an empty pending launcher ID, and localData.setInitInfo returning
     * false. The payload carries the token, launcher ID, records, flags, agree state, locale and a
     * timestamp built with isAck false. The RegistrationCallback also keeps the token.
     */
    private void sendRegistrationRequest() {

        DebugLog.debug(logTag, StringDecoder.decode(""));
        if (context == null) {
            return;
        }

        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);

        String pnsToken = tempData.getTempPNSToken();

        if (DeviceUtils.isRooted()) {
            showErrorResult(StringDecoder.decode(""));
            return;
        }

        if (StringUtils.isEmpty(pnsToken)) {
            showErrorResult(StringDecoder.decode(""));
            return;
        }

        String launcherID = tempData.getTempLauncherID();

        if (StringUtils.isEmpty(launcherID)) {
            showErrorResult(StringDecoder.decode(""));
            return;
        }

        // Seeds the local record with the pending launcher ID. A false result aborts before any
        // payload is built.
        boolean isInitDataSet = localData.setInitInfo(launcherID);

        if (!isInitDataSet) {
            showErrorResult(StringDecoder.decode(""));
            return;
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + localData.toString());

        try {
            PririRaProtocol.NetworkMode networkMode = getRequestMode();
            String reqData = AgreementPayloadBuilder.buildAgreementJsonForType(networkMode
                , localData
                , agreementData
                , pnsToken
                , launcherID
                , isDeviceSecure
                , isPhoneStatePermitted
                , isNetworkRestricted
                , isSmsPermitted
                , isLocationEnabled
                , isBatteryOptimized
                , isFullScreenIntentAllowed()
                , getPayloadVersion()
                , agreeState
                , buildRequestTimestamp(false)
                , getAppVersionName(context)
                , buildLocaleJson());
            String url = buildServerUrl();
            HttpClient2 httpClient2 = new HttpClient2();
            RegistrationCallback registrationCallback = new RegistrationCallback(this, pnsToken);

            httpClient2.post(registrationCallback, url, reqData, networkMode, StringDecoder.decode(""));
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Reads the legacy stored number. Only when it starts with a decoded prefix and CryptoUtil2
     * decrypts it to a non-empty value is the result saved as the current MDN. The local variable
     * hides the field, which stays unassigned until loadSettings. Nothing here clears the legacy
     * value, so the check repeats on every run.
     */
    private void migrateOldMdn() {
        LauncherLocalData localData = LauncherLocalData.getInstance();
        localData.init(context);
        String encrypted = localData.getMdn_Old();
        DebugLog.debug(logTag, StringDecoder.decode("") + encrypted);
        if (!StringUtils.isEmpty(encrypted)) {
            if (encrypted.startsWith(StringDecoder.decode(""))) {
                String decrypted = CryptoUtil2.decrypt(encrypted, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                DebugLog.debug(logTag, StringDecoder.decode("") + decrypted);
                if (!StringUtils.isEmpty(decrypted)) {
                    localData.setMdn(decrypted);
                    localData.saveData();
                }
            }
        }
    }

    /**
     * Formats the current time with a decoded pattern under Locale.KOREA and then appends five
     * decoded segments. Only the fourth segment depends on the flag: true for the ack and false
     * for registration.
     */
    private String buildRequestTimestamp(boolean isAck) {
        Date currentTime = new Date();
        DateFormat formatter = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
        StringBuilder response = new StringBuilder(formatter.format(currentTime));
        response.append(StringDecoder.decode(""));
        response.append(StringDecoder.decode(""));
        response.append(StringDecoder.decode(""));
        if (isAck) {
            response.append(StringDecoder.decode(""));
        } else {
            response.append(StringDecoder.decode(""));
        }

        response.append(StringDecoder.decode(""));

        return response.toString();
    }

    /**
     * Reads the payload version from the local record each time, so it reflects the last saved
     * value.
     */
    private String getPayloadVersion() {
        return localData.getPayloadVer();
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used; older versions read
     * the single locale field.
     */
    private Locale getDeviceLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * countryCode holds Locale.getLanguage, lang holds getCountry and region holds getDisplayName,
     * each stored under a decoded key. Example: a ko_KR locale gives ko, KR and its display name.
     * Any exception returns null, and the payload builders receive that null unchanged.
     */
    private JSONObject buildLocaleJson() {
        try {
            Locale locale = getDeviceLocale(context);

            String countryCode = locale.getLanguage();
            String lang = locale.getCountry();
            String region = locale.getDisplayName();
            JSONObject data = new JSONObject();
            data.put(StringDecoder.decode(""), countryCode);
            data.put(StringDecoder.decode(""), lang);
            data.put(StringDecoder.decode(""), region);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the payload and local record, brings the stored network operator and model up to
     * date, then compares three phone numbers. The result is a delete request, an info push
     * request or a service request to the payload's own URL. A missing payload is reported and
     * sent as an error report, and a missing record goes to backupAndReset without sending.
     */
    private void sendServiceRequest() {

        DebugLog.debug(logTag, StringDecoder.decode(""));

        if (payloadData == null) {
            showErrorResult(StringDecoder.decode(""));
            FeedbackSender.sendErrorReport(context, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        if (!localData.exists()) {
            backupAndReset();
            return;
        }

        String networkOP = localData.getNetworkOP();
        String simOperator = readSimOperator();
        // An empty stored network operator is treated as a broken record and triggers a reset. An
        // unreadable SIM operator is only reported, and the record is kept.
        if (StringUtils.isEmpty(networkOP)) {
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            backupAndReset();
            return;
        }
        if (StringUtils.isEmpty(simOperator)) {
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            showErrorResult(StringDecoder.decode(""));
            return;
        }
        // When both values exist and differ, the SIM value replaces the stored one before the
        // request. Example: stored X and SIM Y leaves Y saved.
        if (!StringUtils.isEmpty(simOperator) && !networkOP.equals(simOperator)) {
            localData.setNetworkOP(simOperator);
            localData.saveData();
        }

        String prevModel = localData.getModelName();
        String model = DeviceUtils.getNormalizedModel();
        // An empty stored model resets the record, but an empty current model is tolerated and
        // leaves the stored model as it is.
        if (StringUtils.isEmpty(prevModel)) {
            FeedbackSender.sendCallQuestFeedbackTo(context
                , StringDecoder.decode("")
                , StringDecoder.decode("")
                , payloadData);
            backupAndReset();
            return;
        }
        if (!StringUtils.isEmpty(model) && !prevModel.equals(model)) {
            localData.setModelName(model);
            localData.saveData();
        }

        DebugLog.debug(logTag, StringDecoder.decode("") + payloadData.toString());
        DebugLog.appendLog(StringDecoder.decode("") + payloadData.toString());

        try {
            // MDN is the stored number and SVC_NUM the payload's number. SRC_NUM is the device
            // number matching SVC_NUM or, if there is none, DeviceUtils.getPhoneNumber.
            String MDN = localData.getMdn();
            String SVC_NUM = payloadData.getPhoneNumber();
            String SRC_NUM = DeviceUtils.findMatchingPhoneNumber(context, SVC_NUM);
            if (StringUtils.isEmpty(SRC_NUM)) {
                SRC_NUM = DeviceUtils.getPhoneNumber(context);
            }
            String MSG_TYPE = payloadData.getReason();
            String MSG = payloadData.getMessage();
            String prefix = payloadData.getFooter();
            // When the reason or message equals its decoded constant, an info push is sent. The
            // exception is when the footer and SRC_NUM are non-empty, neither equals its constant,
            // and MDN is non-empty and differs from SRC_NUM; then MDN's registration is deleted
            // instead.
            if ((!StringUtils.isEmpty(MSG_TYPE) && StringDecoder.decode("").equals(MSG_TYPE))
                || (!StringUtils.isEmpty(MSG) && StringDecoder.decode("").equals(MSG))) {
                // stored number differs from the device number: delete the registration
                if (!StringUtils.isEmpty(prefix) && !prefix.equals(StringDecoder.decode("")) &&
                    !StringUtils.isEmpty(SRC_NUM) && !StringDecoder.decode("").equals(SRC_NUM) &&
                    !StringUtils.isEmpty(SRC_NUM) && !StringUtils.isEmpty(MDN) && !MDN.equals(SRC_NUM)) {
                    FeedbackSender.sendCallQuestFeedbackTo(context
                        , StringDecoder.decode("")
                        , StringDecoder.decode("")
                        , payloadData);
                    sendDeleteRequest(MDN, true);
                    return;
                }

                sendInfoPushRequest(payloadData);
                return;
            }

            // Here the footer only has to be non-null and different from the constant. If SRC_NUM
            // equals its constant, only MDN is compared with SVC_NUM. Otherwise any disagreement
            // among the three numbers deletes SVC_NUM's registration. Example: MDN A, SVC_NUM A
            // and SRC_NUM B fail the second test, so a delete is sent for A.
            if (prefix != null && !prefix.equals(StringDecoder.decode(""))) {
                if (!StringUtils.isEmpty(SRC_NUM) && StringDecoder.decode("").equals(SRC_NUM)) {
                    if (!StringUtils.isEmpty(MDN) && !StringUtils.isEmpty(SVC_NUM) && !MDN.equals(SVC_NUM)) {
                        FeedbackSender.sendCallQuestFeedbackTo(context
                            , StringDecoder.decode("")
                            , StringDecoder.decode("")
                            , payloadData);
                        sendDeleteRequest(SVC_NUM, true);
                        return;
                    }
                } else if ((!StringUtils.isEmpty(MDN) && !MDN.equals(SVC_NUM))
                    || (!StringUtils.isEmpty(SRC_NUM) && !SRC_NUM.equals(MDN))
                    || (!StringUtils.isEmpty(SVC_NUM) && !SVC_NUM.equals(SRC_NUM))) {
                    FeedbackSender.sendCallQuestFeedbackTo(context
                        , StringDecoder.decode("")
                        , StringDecoder.decode("")
                        , payloadData);
                    sendDeleteRequest(SVC_NUM, true);
                    return;
                }
            }

            // Reached only when every number check passed. The service payload includes the
            // payload version and agree state and is posted to payloadData.getUrl, not to
            // buildServerUrl.
            PririRaProtocol.NetworkMode networkMode = getRequestMode();
            String reqData = ServicePayloadBuilder.build(networkMode
                , localData
                , payloadData
                , getPayloadVersion()
                , isDeviceSecure
                , isPhoneStatePermitted
                , isNetworkRestricted
                , isSmsPermitted
                , isLocationEnabled
                , isBatteryOptimized
                , isFullScreenIntentAllowed()
                , agreeState
                , getAppVersionName(context));
            FeedbackRequest feedbackRequest = new FeedbackRequest();
            ServiceCallback callback = new ServiceCallback(this);

            feedbackRequest.send(callback, payloadData.getUrl(), reqData, networkMode, StringDecoder.decode(""));
        } catch (Exception e) {
            // Any exception while building or sending is sent as a feedback report with the
            // exception message appended.
            DebugLog.printStack(e);
            FeedbackSender.sendCallQuestFeedbackTo(context
                ,StringDecoder.decode("")
                ,StringDecoder.decode("") + e.getMessage()
                ,payloadData);
            return;
        }
    }

    /**
     * Posts to the payload's own URL; only a null URL is rejected. Unlike the service payload,
     * this one carries no payload version or agree state. Exceptions are only logged.
     */
    private void sendInfoPushRequest(CallQuestPayloadData payloadData) {
        String infoPushUrl = payloadData.getUrl();
        if (infoPushUrl == null) {
            showErrorResult(StringDecoder.decode(""));
            return;
        }

        try {
            PririRaProtocol.NetworkMode networkMode = getRequestMode();
            String reqData = InfoPushPayloadBuilder.build(networkMode
                , localData
                , payloadData
                , isDeviceSecure
                , isPhoneStatePermitted
                , isNetworkRestricted
                , isSmsPermitted
                , isLocationEnabled
                , isBatteryOptimized
                , isFullScreenIntentAllowed()
                , getAppVersionName(context));
            FeedbackRequest feedbackRequest = new FeedbackRequest();
            InfoPushCallback callback = new InfoPushCallback(this);
            feedbackRequest.send(callback, infoPushUrl, reqData, networkMode, StringDecoder.decode(""));
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * First stops the info push listener, except for one status, even for the statuses that return
     * below without sending. Then it maps the status to a numeric code and a string resource found
     * by decoded name, and passes both to LauncherPririRa.sendResult. Example: a status matching
     * the third branch sends -201 with that resource's text. Unmatched statuses fall through to
     * -220.
     */
    private void showErrorResult(String errorStatus) {

        LauncherPririRa.getInstance().getDebugListener();

        DebugLog.info(logTag, StringDecoder.decode("") + errorStatus);
        stopInfoPushService(errorStatus);

        int Code = 0;
        String Message;
        // Two statuses share code -101 and the same message resource.
        if (StringDecoder.decode("").equals(errorStatus) || StringDecoder.decode("").equals(errorStatus)) {
            Code = -101;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -104;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -201;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -206;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -212;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -213;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -214;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -215;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -216;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -217;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -230;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -231;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -240;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -241;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            Code = -246;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus)) {
            // reported with result code 0
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        } else if (StringDecoder.decode("").equals(errorStatus) || StringDecoder.decode("").equals(errorStatus)) {
            // These two statuses end the report here, so sendResult is never called for them; only
            // the listener stop above takes effect.
            return;

        } else {
            Code = -220;
            Message = context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        }

        LauncherPririRa.getInstance().sendResult(Code, Message);
    }

    /**
     * Any result except the one decoded constant stops the listener and drops it, so it is stopped
     * at most once until setInfoPushService supplies another.
     */
    private void stopInfoPushService(String result) {
        if (!StringDecoder.decode("").equals(result)) {
            if (infoPushService != null) {
                infoPushService.onStopService();
                infoPushService = null;
            }
        }
    }

    /**
     * Returns DEFAULT every time; every payload builder and sender receives this value.
     */
    private PririRaProtocol.NetworkMode getRequestMode() {
        return PririRaProtocol.NetworkMode.DEFAULT;
    }

    /**
     * Brings the stored record in line with the device before an ack. A non-empty pending launcher
     * ID replaces a non-empty stored one that differs. An unreadable SIM operator reports an error
     * and returns false, the only false result. The operator and model are updated only when the
     * old and new values are both non-empty and differ. Unlike sendServiceRequest, empty stored
     * values never cause a reset here.
     */
    private Boolean prepareDeviceInfo() {
        String launcherID = localData.getLauncherID();

        LauncherTemporaryData launcherTemporaryData = LauncherTemporaryData.getInstance();
        launcherTemporaryData.init(context);

        String tempLauncherID = launcherTemporaryData.getTempLauncherID();
        if (!StringUtils.isEmpty(tempLauncherID) && !StringUtils.isEmpty(launcherID) && !tempLauncherID.equals(launcherID)) {
            localData.setLauncherID(tempLauncherID);
            localData.saveData();
        }

        String networkOP = localData.getNetworkOP();
        String simOperator = readSimOperator();

        if (StringUtils.isEmpty(simOperator)) {
            showErrorResult(StringDecoder.decode(""));
            return false;
        } else {
            if (!StringUtils.isEmpty(simOperator) && !StringUtils.isEmpty(networkOP)) {
                if (!networkOP.equals(simOperator)) {
                    localData.setNetworkOP(simOperator);
                    localData.saveData();
                }
            }

        }

        String prevModel = localData.getModelName();
        String model = DeviceUtils.getNormalizedModel();
        if (!(StringUtils.isEmpty(model) || StringUtils.isEmpty(prevModel))) {
            if (!prevModel.equals(model)) {
                localData.setModelName(model);
                localData.saveData();
            }
        }
        return true;
    }

    /**
     * Only a null number is rejected; an empty string is still sent. The payload holds the local
     * record, the number and the app version, and is posted by FeedbackRequest to the URL from
     * buildServerUrl. isRegistration is passed only to DeleteCallback.
     */
    private void sendDeleteRequest(String phoneNumber, boolean isRegistration) {

        DebugLog.debug(logTag, StringDecoder.decode(""));
        boolean isReqEnable = true;
        if (phoneNumber == null) {
            isReqEnable = false;
            showErrorResult(StringDecoder.decode(""));
        }

        if (!isReqEnable) {
            return;
        }

        try {
            PririRaProtocol.NetworkMode networkMode = getRequestMode();

            String reqData = DeletePayloadBuilder.build(networkMode
                , localData
                , phoneNumber
                , getAppVersionName(context));
            String url = buildServerUrl();
            FeedbackRequest feedbackRequest = new FeedbackRequest();
            DeleteCallback callback = new DeleteCallback(this, isRegistration);
            feedbackRequest.send(callback, url, reqData, networkMode, StringDecoder.decode(""));
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Takes the base URL from resolveServerUrl. The path comes from LauncherApiData when an API
     * code is configured, or from a decoded default for the type when none is. SERVICE has no
     * default, so without config the path stays null and the bare base URL is returned. Example:
     * base B and path P give B, a decoded separator, then P.
     */
    private String buildServerUrl() {

        DebugLog.debug(logTag, StringDecoder.decode(""));
        String service = null;
        LauncherServiceConfigData launcherServiceConfigData = LauncherServiceConfigData.getInstance();
        launcherServiceConfigData.init(context);
        String apiDataCode = launcherServiceConfigData.getCallQuestAPIData();

        String serverUrl = resolveServerUrl(apiDataCode);

        if (!StringUtils.isEmpty(apiDataCode)) {

            LauncherApiData launcherApiData = LauncherApiData.getInstance();
            launcherApiData.init(context, apiDataCode);
            service = launcherApiData.getCallQuestAPIUrl(serviceType);

        } else {
            // Default service values based on serviceType
            switch (serviceType) {
                case REGISTRATION:
                    service = StringDecoder.decode("");
                    break;
                case ACK:
                case ACK_ONLY:
                    service = StringDecoder.decode("");
                    break;
                case SVCAGREE:
                    service = StringDecoder.decode("");
                    break;
                case DELETE:
                case DELETE_ONLY:
                    service = StringDecoder.decode("");
                    break;
                case FEEDBACK:
                    service = StringDecoder.decode("");
                    break;
            }
        }

        if (StringUtils.isEmpty(service)) {
            return serverUrl;
        }

        String buildUrl = serverUrl + StringDecoder.decode("") + service;
        DebugLog.info(logTag, StringDecoder.decode("") + buildUrl + StringDecoder.decode("") + serviceType.toString());
        return buildUrl;
    }

    /**
     * Returns the configured URL for this type when an API code exists and gives a non-empty URL.
     * Otherwise it returns a decoded fallback, with separate fallbacks for a missing URL and a
     * missing code.
     */
    private String resolveServerUrl(String apiDataCode) {

        DebugLog.debug(logTag, StringDecoder.decode(""));

        if (!StringUtils.isEmpty(apiDataCode)) {
            LauncherApiData launcherApiData = LauncherApiData.getInstance();
            launcherApiData.init(context, apiDataCode);
            String serverUrl = launcherApiData.getCallQuestServerUrl(serviceType);
            if (StringUtils.isEmpty(serverUrl)) {
                return StringDecoder.decode("");
            }
            return serverUrl;
        } else {
            return StringDecoder.decode("");
        }
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException; the stack
     * trace is printed and the request still goes ahead.
     */
    private String getAppVersionName(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * These static methods let code outside the class read private state. Each returns the live
     * field, so the result is null until init2 or run has filled it.
     */
    public static CallQuestPayloadData getPayloadData(LauncherNetworkInterface instance) {
        return instance.payloadData;
    }

    public static Context getContext(LauncherNetworkInterface instance) {
        return instance.context;
    }

    public static LauncherLocalData getLocalData(LauncherNetworkInterface instance) {
        return instance.localData;
    }

    /**
     * Delegates to LauncherHolder; this class does not create or cache the instance itself.
     */
    public static LauncherNetworkInterface getInstance() {
        return LauncherHolder.getInstance();
    }

    /**
     * Each process method forwards its arguments to one private result handler and returns that
     * handler's status string; this one goes to saveClientInfo.
     */
    public static String processAckResult(LauncherNetworkInterface instance, ServerResponse respData, String errorCode) {
        return instance.saveClientInfo(respData, errorCode);
    }

    public static String processResultCode(LauncherNetworkInterface instance, ServerResponse respData, String errorCode) {
        return instance.evaluateResultCode(respData, errorCode);
    }

    public static String processServiceResult(LauncherNetworkInterface instance
        , CallQuestService callQuestService
        , ServerResponse respData
        , String errorStatus) {
        return instance.saveServiceResult(callQuestService, respData, errorStatus);
    }

    /**
     * Runs the full error path, including stopping the info push listener and sending a coded
     * result.
     */
    public static void notifyError(LauncherNetworkInterface instance, String errorStatus) {
        instance.showErrorResult(errorStatus);
    }

    /**
     * Forwards to backupAndReset, which also wipes the local record and requests a new push token,
     * not just the temporary data.
     */
    public static void resetTempDataOf(LauncherNetworkInterface instance) {
        instance.backupAndReset();
    }

    /**
     * On success the responseCode argument is stored as the PNS token, and on any failure the
     * local record is wiped.
     */
    public static String processDeleteResult(LauncherNetworkInterface instance, ServerResponse respData, String errorCode, String responseCode) {
        return instance.saveDeleteResult(respData, errorCode, responseCode);
    }

    /**
     * Forwards to saveRegistrationResult, which writes to the local record only on the success
     * code.
     */
    public static String processRegistrationResult(LauncherNetworkInterface instance, ServerResponse responseData, String errorCode) {
        return instance.saveRegistrationResult(responseData, errorCode);
    }

    /**
     * Forwards to saveCustomerAgreement, which moves the pending agreement into the local record
     * on success.
     */
    public static String processCustomerResult(LauncherNetworkInterface instance, ServerResponse respData, String errorCode) {
        return instance.saveCustomerAgreement(respData, errorCode);
    }
}
