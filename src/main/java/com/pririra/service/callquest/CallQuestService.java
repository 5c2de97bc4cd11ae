/*
 * Coordinates what is shown during a phone call for a list of CallQuestServiceData entries.
 * dispatchDataList splits the list into one current entry, shown in an InfoPushView, and a pending
 * list, shown later as overlays, popups or activities, then starts a phone listener that posts
 * call-state messages to a CallQuestHandler. The handle*State and process* methods are reached
 * through the static access wrappers at the end of the class. Each entry's call-state flags decide
 * in which phase of a call (ringing, connected, ended) it may appear, and an entry outside its
 * phase gets a feedback notice instead. The current entry, pending list, timers, countdown and
 * payload are static, so every instance shares them until resetAll clears them.
 */
package com.pririra.service.callquest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pririra.launcher.LauncherConstants;
import com.pririra.network.dto.CallNotifyRequest;
import com.pririra.service.callquest.emptyview.CallQuestEmptyView;
import com.pririra.service.callquest.emptyview.CallQuestEmptyViewHolder;
import com.pririra.service.callquest.infopush.IPEEmptyActivity;
import com.pririra.service.callquest.infopush.IPELockServiceActivity;
import com.pririra.service.callquest.infopush.IPEServicePopUp;
import com.pririra.service.callquest.infopush.InfoPushView;
import com.pririra.service.callquest.infopush.InfoPushViewHolder;
import com.pririra.service.callquest.infopush.ServiceStopListener;
import com.pririra.service.callquest.visualLink.VDLService_10;
import com.pririra.service.callquest.visualLink.VlViewLauncher;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.FeedbackSender;
import com.pririra.util.IndexCountdownTimer;
import com.pririra.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.glue.CallQuestCountdownListener;
import app.glue.CallQuestHandler;
import app.glue.InfoPushCountdownTimer;
import app.glue.StringDecoder;

public class CallQuestService {
    private static final String defaultTag;
    private static final String labelText;
    private static final String emptyText;
    private final Context context;
    /**
     * Raw list of CallQuestServiceData given through setDataList; dispatchDataList removes entries
     * from it while walking it and empties it when no current entry is chosen.
     */
    private List dataList;
    private final String accountId;
    /**
     * True once the call has rung; written from outside through accessSetRinging and read in
     * isCallStateMatch to tell "ended after ringing" from "ended after connecting".
     */
    private boolean ringing;
    /**
     * True once the call went off-hook; set by handleCallingState and processRingingData and
     * cleared only in resetAll, so it stays true for the rest of the session.
     */
    private boolean callConnected;
    /**
     * Set when the info push view is shown for any phase; while true, the "not shown" feedback in
     * handleEndState and handleCallingState is skipped, so a shown entry is not also reported as
     * skipped.
     */
    private boolean infoPushShown;
    private TelephonyManager telephonyManager;
    private CallQuestPhoneListener phoneListener;
    private CallQuestPhoneStateListener phoneStateListener;
    /**
     * Guard making applyDataChange run at most once per instance; resetAll clears it so a new
     * batch can be applied.
     */
    private boolean alreadyHandled ;
    /**
     * Set when an entry with a positive wait time is scheduled; processDataUpdates then keeps the
     * empty screen up, because a delayed popup is still on its way.
     */
    private boolean hasDelayed ;
    /**
     * Session start in milliseconds from setStartTime; tryShowDelayed measures elapsed time from
     * it and does nothing while it is zero or negative, and it is passed as an extra to every
     * launched activity.
     */
    private long startTime;
    /**
     * The single countdown for the current entry; static and replaced through setCountdownTimer,
     * which cancels the previous one first.
     */
    private static CountDownTimer countdownTimer;
    /**
     * Entry bound to the InfoPushView; static, so getCurrentDataStatic and later instances see it
     * until dismissPopup, finishCallAndNotify or resetAll clears it.
     */
    private static CallQuestServiceData currentData;
    /**
     * Entries waiting for a call phase before they are shown; null and empty are both treated as
     * "nothing pending" by every reader.
     */
    private static ArrayList<CallQuestServiceData> pendingData;
    /**
     * Per-entry timers, each tagged with its entry's retry count through setIndex so
     * cancelTimerById and restartTimerById can find it.
     */
    private static ArrayList<IndexCountdownTimer> timers;
    /**
     * Payload attached to every feedback request and every launched activity; static, so
     * setPayloadData on one instance affects all of them.
     */
    private static CallQuestPayloadData payloadData;
    /**
     * When non-null, most teardown paths leave the empty screen alone, and resetAll keeps the
     * empty view holder.
     */
    private ServiceStopListener infoPushListener;

    /**
     * Builds the service for one account; the call-state flags start cleared, and the telephony
     * manager is bound to the account's number, with the plain system service as fallback.
     */
    public CallQuestService(Context context, String accountId) {
        this.dataList=null;
        this.ringing=false;
        this.callConnected=false;
        this.infoPushShown=false;
        this.phoneListener=null;
        this.phoneStateListener=null;
        this.alreadyHandled=false;
        this.hasDelayed=false;
        this.context=context;
        ringing=false;
        this.accountId=accountId;
        // May return null for an unknown account; the fallback below makes sure later getCallState
        // calls have a manager.
        this.telephonyManager = DeviceUtils.getTelephonyManagerForNumber(context, accountId);
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager)context.getSystemService(StringDecoder.decode(""));
        }
    }

    /**
     * Walks pending entries only when timers exist, building a notify request per entry with the
     * remark as call id (or a default when blank) and the retry count as index; each entry is
     * handled in its own try so one bad entry does not stop the rest.
     */
    private void reportPendingData() {
        if (timers == null || timers.isEmpty()) {
            return;
        }

        if (pendingData == null || pendingData.isEmpty()) {
            return;
        }

        for (int i = 0; i < pendingData.size(); i++) {
            try {
                CallQuestServiceData data = (CallQuestServiceData) pendingData.get(i);
                CallNotifyRequest request = new CallNotifyRequest(context);

                String remark = data.getRemark();
                if (!StringUtils.isBlank(remark)) {
                    request.setCallId(remark);
                } else {
                    request.setCallId(StringDecoder.decode(""));
                }

                request.setIndex(data.getRetryCount());
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));

            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
    }

    /**
     * Ignores a null or empty list; a non-empty list with an out-of-range index still throws,
     * which dispatchDataList catches per entry.
     */
    private void removeDataAt(int index) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        dataList.remove(index);
    }

    /**
     * Creates the pending list on first use, so callers need not check for null; duplicates are
     * kept as separate entries.
     */
    private void addPendingData(CallQuestServiceData data) {
        if (pendingData == null) {
            pendingData = new ArrayList();
        }
        pendingData.add(data);
    }

    /**
     * Returns false for null; true when the entry has no call-state restriction or its remark
     * matches one of the marker strings. dispatchDataList removes entries for which this is false
     * from dataList, while still processing them in that pass.
     */
    private boolean isDismissible(CallQuestServiceData data) {

        if (data==null) {
            return false;
        }

        if (data.getCallStateFlags() == LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_NONE) {
            return true;
        }

        if (StringDecoder.decode("").equals(data.getRemark())) {
            return true;
        }

        if (StringDecoder.decode("").equals(data.getRemark())) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether an entry may be shown in the given phone state, where 1 is ringing and 2 is
     * off-hook as in TelephonyManager. No flags at all always allows it; state 1 needs the RINGING
     * bit, state 2 needs the CALLING bit, and any other state such as idle is refused. For example
     * flags with only RINGING set pass for 1 and fail for 2.
     */
    private boolean isStateAllowed(Byte stateFlags, int dataState) {
        if (stateFlags.equals(LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_NONE)) {
            return true;
        }

        switch (dataState) {
            case 1:
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_RINGING) != 0) {
                    return true;
                }
                break;

            case 2:
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_CALLING) != 0) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Broader than isStateAllowed: also accepts the END_FROM_* bits that imply the given phase,
     * and for state 0 (idle) consults the ringing and callConnected fields to learn how the call
     * ended.
     */
    private boolean isCallStateMatch(Byte stateFlags, int dataState, int phoneState) {
        if (stateFlags.equals(LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_NONE)) {
            return true;
        }

        switch (dataState) {
            // Call ended: END_FROM_CALLING needs a connection, END_FROM_RINGING needs ringing
            // without a connection (a missed or declined call), END_FROM_RINGINGCALL needs both.
            // For example ringing true and callConnected false matches only END_FROM_RINGING.
            case 0:
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_CALLING) != 0) {
                    if (callConnected) {
                        return true;
                    }
                }
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGING) != 0) {
                    if (ringing && !callConnected) {
                        return true;
                    }
                }
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGINGCALL) != 0) {
                    if (ringing && callConnected) {
                        return true;
                    }
                }
                break;

            // Ringing: the entry matches if it is shown while ringing or after a call that rang.
            case 1:
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_RINGING) != 0) {
                    return true;
                }
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGING) != 0) {
                    return true;
                }
                if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGINGCALL) != 0) {
                    return true;
                }
                break;

            // Off-hook: phoneState 1 is the caller's narrow mode used by processRingingData, where
            // only CALLING counts; otherwise either end-after-call bit also matches.
            case 2:
                if (phoneState == 1) {
                    if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_CALLING) != 0) {
                        return true;
                    }
                } else {
                    if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_CALLING) != 0) {
                        return true;
                    }
                    if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_CALLING) != 0) {
                        return true;
                    }
                    if ((stateFlags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGINGCALL) != 0) {
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Decides whether showDataPopup must use the VDLService_10 path: never below Android Q, always
     * for the first marker value, and for the second only while the app lacks the
     * draw-over-other-apps permission.
     */
    private boolean needsOverlayPermission(String phoneNumber) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        if (StringDecoder.decode("").equalsIgnoreCase(phoneNumber)) {
            return true;
        }

        if (StringDecoder.decode("").equalsIgnoreCase(phoneNumber)) {
            return !Settings.canDrawOverlays(context);
        }

        return false;
    }

    /**
     * Empties dataList in place without dropping the reference; a null list is ignored.
     */
    private void clearDataList() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        dataList.clear();
    }

    /**
     * Q-and-later listener start; it returns early when already listening, so repeated dispatches
     * do not register twice.
     */
    private void startPhoneStateListening() {
        if (phoneStateListener != null) {
            return;
        }

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
        }

        // Report the current call state before listening for changes
        int initialState = telephonyManager.getCallState();
        // Translates the current telephony state into handler messages: idle becomes 1, ringing 0
        // and off-hook 2. The handler therefore reacts to a call already in progress before the
        // listener reports any change.
        switch (initialState) {
            case TelephonyManager.CALL_STATE_IDLE:
                handler.sendEmptyMessage(1);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                handler.sendEmptyMessage(0);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                handler.sendEmptyMessage(2);
                break;
        }

        // The listener is a shared instance; registering passes the handler so callbacks land on
        // the main looper.
        phoneStateListener = CallQuestPhoneStateListener.getInstance();
        phoneStateListener.register(context, telephonyManager, handler);
    }

    /**
     * Unregisters whichever listeners are active and nulls them, so startPhoneStateListening and
     * startPhoneListener can register again later.
     */
    private void stopListeners() {
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));

        if (phoneListener != null) {
            phoneListener.unregister();
            phoneListener = null;
        }

        if (phoneStateListener != null) {
            phoneStateListener.unregister();
            phoneStateListener = null;
        }
    }

    /**
     * Builds the InfoPushView for an entry and stores it in InfoPushViewHolder, where the
     * handle*State methods pick it up. The countdown is cancelled first so an old timer cannot act
     * on the new view.
     */
    private void showInfoPushView(CallQuestServiceData data) {
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));

        cancelCountdown();
        if (data == null) {
            // No entry to show: only a feedback report is sent, and the holder keeps whatever view
            // it had.
            FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), payloadData);
        } else {
            InfoPushView infoPushView = new InfoPushView(context, payloadData, data.getTitle());
            infoPushView.setPayloadKey(data.getPayloadKey());

            int ringSeconds = data.getRingTimeSeconds();
            // A ring time of 0 becomes -1 for the view's timeout; any other value, such as 15, is
            // passed through unchanged.
            if (ringSeconds == 0) {
                infoPushView.setTimeout(-1);
            } else {
                infoPushView.setTimeout(ringSeconds);
            }

            String category = data.getCategory();
            if (!StringUtils.isBlank(category)) {
                infoPushView.setTitle(category);
            }

            // Only entries tied to the incoming-call phases are started now; others wait until
            // handleCallingState or handleEndState calls show.
            if (isIncomingCall(data)) {
                infoPushView.setShouldShow(true);
                infoPushView.start();
            }

            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            InfoPushViewHolder.setInstance(infoPushView);
        }
    }

    /**
     * Runs when the call goes idle. With no current entry, the empty screen is hidden only if no
     * listener and no pending entry still need it. With one, the entry is kept if the call
     * actually rang or connected (or it is not an incoming-call entry) and its end flags match;
     * otherwise a skipped notice is sent once and the popup is dismissed.
     */
    private void handleEndState() {
        InfoPushView infoPushView;
        CallQuestServiceData data = getCurrentData();
        infoPushView = InfoPushViewHolder.getInstance();
        if (data==null) {
            if (infoPushListener != null || (pendingData != null && !pendingData.isEmpty())) {

            } else {
                showEmptyScreen();
            }
        }
        else {
            CallNotifyRequest request = new CallNotifyRequest(context);
            String remark = data.getRemark();
            if (!StringUtils.isBlank(remark)) {
                request.setCallId(remark);
            } else {
                request.setCallId(StringDecoder.decode(""));
            }

            // An incoming-call entry whose call never rang or connected gets none of this
            // handling, so nothing is reported for a call that never happened.
            if (!isIncomingCall(data) || ringing || callConnected) {
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                if (isCallStateMatch(data.getCallStateFlags(), 0, 0)) {
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                    infoPushShown = true;

                    if (infoPushView != null) {
                        // Incoming entries were already started in showInfoPushView and only need
                        // a relayout; others must be shown first.
                        if (isIncomingCall(data)) {
                            infoPushView.relayout();
                        } else {
                            infoPushView.show();
                            infoPushView.relayout();
                        }
                    }
                } else {
                    request.setAction(StringDecoder.decode(""));
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                    if (!infoPushShown) {
                        FeedbackSender.sendCallQuestFeedback(context, request, payloadData);
                    }
                    if (infoPushListener != null || (pendingData != null && !pendingData.isEmpty())) {

                    } else {
                        showEmptyScreen();

                    }
                    // dismissPopup also clears currentData, so later handlers see no current
                    // entry.
                    dismissPopup();
                }
            }
        }
    }

    /**
     * Runs when the call goes off-hook. callConnected is set before the flag check, so a later
     * idle transition is read as "ended after connecting".
     */
    private void handleCallingState() {
        InfoPushView infoPushView;
        CallQuestServiceData data = getCurrentData();
        infoPushView = InfoPushViewHolder.getInstance();
        if (data==null) {

        }
        else {
            CallNotifyRequest request = new CallNotifyRequest(context);
            String remark = data.getRemark();
            if (!StringUtils.isBlank(remark)) {
                request.setCallId(remark);
            } else {
                request.setCallId(StringDecoder.decode(""));
            }
            callConnected = true;
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            if (isStateAllowed(data.getCallStateFlags(), 2)) {
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                infoPushShown = true;

                // Incoming-call entries already have a running view; other entries may not have
                // one yet, so it is built here and read back from the holder.
                if (isIncomingCall(data)) {
                    if (infoPushView != null) {
                        infoPushView.relayout();
                    }
                } else {
                    if (infoPushView == null) {
                        showInfoPushView(currentData);
                        infoPushView = InfoPushViewHolder.getInstance();
                    }
                    if (infoPushView != null) {
                        infoPushView.show();
                        infoPushView.relayout();
                    }
                }
            } else {
                request.setAction(StringDecoder.decode(""));
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                if (!infoPushShown) {
                    FeedbackSender.sendCallQuestFeedback(context, request, payloadData);
                }
                dismissPopup();
            }
        }
    }

    /**
     * Runs when the phone rings; it acts only when a view already exists, showing it if the entry
     * allows the ringing phase.
     */
    private void handleRingingState() {
        InfoPushView infoPushView;
        CallQuestServiceData data = getCurrentData();
        infoPushView = InfoPushViewHolder.getInstance();
        if (data==null) {

        }
        else {
            CallNotifyRequest request = new CallNotifyRequest(context);
            String remark = data.getRemark();
            if (!StringUtils.isBlank(remark)) {
                request.setCallId(remark);
            } else {
                request.setCallId(StringDecoder.decode(""));
            }
            if (infoPushView != null) {

                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                if (isStateAllowed(data.getCallStateFlags(), 1)) {
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                    infoPushShown = true;
                    infoPushView.show();
                } else {
                    request.setAction(StringDecoder.decode(""));

                }
            }
        }
    }

    /**
     * Runs when every call has ended and decides whether the whole session can stop. With nothing
     * pending, listeners stop only if the current entry has no duration. With pending entries and
     * an untimed current one, everything stops only when no pending entry has a duration. For
     * example 3 pending with durations 0, 0 and 10 give count 2, so listening continues for the
     * timed one.
     */
    private void handleAllEnded() {
        if (pendingData == null || pendingData.isEmpty())
        {
            if (infoPushListener == null) {
                showEmptyScreen();
            }

            if (currentData == null ||
                    (currentData.getDurationSeconds() <= 0)) {
                stopListeners();
                setCurrentData(null);
            }
        }
        else if (currentData != null &&
                (currentData.getDurationSeconds() > 0)) {

        } else {
            int count = 0;
            for (int i = 0; i < pendingData.size(); i++) {
                if (((CallQuestServiceData) pendingData.get(i)).getDurationSeconds() <= 0) {
                    count++;
                }
            }

            if (pendingData.size() == count) {
                if (infoPushListener == null) {
                    showEmptyScreen();
                }

                stopListeners();
                setCurrentData(null);
                clearPendingDataList();
            }
        }
    }

    /**
     * Handler on the main looper given to both phone listeners, so state callbacks and the UI work
     * they trigger run on the main thread.
     */
    private final Handler handler = new CallQuestHandler(this, Looper.getMainLooper());

    /**
     * Pauses the timers of pending entries whose color does not equal the marker; entries marked
     * by markDataHandled keep their timers.
     */
    private void pauseTimers() {
        if (pendingData == null || pendingData.isEmpty()) {
            return;
        }

        if (timers == null || timers.isEmpty()) {
            return;
        }

        for (int i = 0; i < pendingData.size(); i++) {
            try {
                if (!StringDecoder.decode("").equals(((CallQuestServiceData) pendingData.get(i)).getColor())) {
                    cancelTimerById(((CallQuestServiceData) pendingData.get(i)).getRetryCount());
                }
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
    }

    /**
     * Goes over pending entries in the off-hook phase, using the narrow phoneState 1 mode of
     * isCallStateMatch, and schedules those allowed while connected. Setting callConnected inside
     * the loop makes a later idle transition count as "ended after connecting".
     */
    private void processRingingData() {
        int i;
        CallQuestServiceData data;
        CallNotifyRequest request;
        byte state;
        if (pendingData != null && !pendingData.isEmpty()) {
            for (i = 0; i < pendingData.size(); i++) {
                try {
                    data = (CallQuestServiceData) pendingData.get(i);
                    request = new CallNotifyRequest(context);
                    String remark = data.getRemark();
                    if (!StringUtils.isBlank(remark)) {
                        request.setCallId(remark);
                    } else {
                        request.setCallId(StringDecoder.decode(""));
                    }
                    request.setIndex(data.getRetryCount());
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                    callConnected = true;

                    state = data.getCallStateFlags();

                    // timers is dereferenced here without a null check; a null list throws, and
                    // the catch below logs it and moves on to the next entry.
                    if (timers.isEmpty()) {
                        if (isCallStateMatch(state, 2, 1)) {
                            if (data.getWaitTimeSeconds() > 0) {
                                hasDelayed = true;
                            }
                            if (!StringDecoder.decode("").equals(((CallQuestServiceData) pendingData.get(i)).getColor())) {
                                scheduleShow(data, true);
                            }
                        } else if (!ringing && !callConnected) {

                            sendDataNotice(data);
                        }
                    } else if (isCallStateMatch(state, 2, 1)) {
                        if(data.getWaitTimeSeconds() > 0) {
                            hasDelayed = true;
                        }
                        if (!StringDecoder.decode("").equals(((CallQuestServiceData) pendingData.get(i)).getColor())) {
                            scheduleShow(data, true);
                            cancelTimerById(data.getRetryCount());
                        }
                    }
                } catch (Exception e) {
                    DebugLog.printStack(e);
                }
            }
        }
    }

    /**
     * Restarts the current countdown from its full duration; startCountdown only creates the
     * timer, so this call is what starts it.
     */
    private void restartCountdown() {
        if (countdownTimer == null) {
            return;
        }
        countdownTimer.cancel();
        countdownTimer.start();
    }

    /**
     * The empty view lives in CallQuestEmptyViewHolder; hiding it is the "empty screen" step
     * called at most teardown points.
     */
    private void showEmptyScreen() {
        CallQuestEmptyView emptyView = CallQuestEmptyViewHolder.getInstance();
        if (emptyView != null) {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            emptyView.hide();
        }
    }

    /**
     * Pauses, without removing, every timer whose index equals the id; several timers with the
     * same index are all paused.
     */
    private synchronized void cancelTimerById(int id) {
        if (timers == null || timers.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < timers.size(); i++) {
                if (((IndexCountdownTimer) timers.get(i)).getIndex() == id) {
                    ((IndexCountdownTimer) timers.get(i)).pause();
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Ends the current entry: reports it with its remark and retry count, dismisses and clears the
     * view and the current entry, then stops listening once nothing timed is pending. currentData
     * must be non-null on entry, because it is read before any check.
     */
    private void finishCallAndNotify() {
        FeedbackSender.sendCallQuestFeedbackWithCode(context, StringDecoder.decode(""), "", currentData.getRemark(), payloadData, currentData.getRetryCount());

        InfoPushView pushView = InfoPushViewHolder.getInstance();
        if (pushView != null) {
            pushView.dismiss();
        }
        InfoPushViewHolder.setInstance(null);
        setCurrentData(null);

        if (pendingData == null || pendingData.isEmpty()) {
            stopListeners();
            if (infoPushListener == null) {
                showEmptyScreen();
            }
        }
        else {
            // Counts untimed pending entries; when all of them are untimed, no timer will need
            // further call-state events.
            int count = 0;
            for (int i = 0; i < pendingData.size(); i++) {
                if (((CallQuestServiceData) pendingData.get(i)).getDurationSeconds() <= 0) {
                    count++;
                }
            }

            if (pendingData.size() == count) {
                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(count).toString());
                stopListeners();
                if (infoPushListener == null) {
                    showEmptyScreen();
                }
            }
        }
    }

    /**
     * Writes the static field, so the change is visible through getCurrentDataStatic and to every
     * other instance.
     */
    private void setCurrentData(CallQuestServiceData data) {
        currentData = data;
    }

    /**
     * Applies the dispatched data once per instance: starts timers for timed pending entries,
     * sends notices for untimed entries that do not fit the current call state, and shows or
     * counts down the current entry. The changedId argument is not read.
     */
    private void applyDataChange(int changedId) {


        if (alreadyHandled) {
            return;
        }

        if (pendingData != null && !pendingData.isEmpty()) {
            // The empty view is created here only when nothing else covers the screen: no listener
            // and no current entry.
            if (infoPushListener == null && currentData == null) {
                createEmptyView();
            }


            for (int i = 0; i < pendingData.size(); i++) {
                try {
                    DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(((CallQuestServiceData) pendingData.get(i)).toString()).toString());
                    CallQuestServiceData data = (CallQuestServiceData) pendingData.get(i);

                    // Timed entries wait for their timer; the call state is passed as dataState
                    // because TelephonyManager uses 0 idle, 1 ringing and 2 off-hook, the same
                    // codes isCallStateMatch expects.
                    if (data != null && data.getDurationSeconds() > 0) {
                        startTimer(data);
                        restartTimerById(data.getRetryCount());
                    } else if (!isCallStateMatch(data.getCallStateFlags(),
                            telephonyManager.getCallState(),
                            0)) {
                        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                        sendDataNotice(data);
                    }
                } catch (Exception e) {
                    DebugLog.printStack(e);
                }
            }
        }

        if (currentData != null) {
            if (infoPushListener == null) {
                createEmptyView();
            }

            // Incoming-call entries get their view at once; if untimed and the present phone state
            // is not allowed, the entry is finished at once rather than kept.
            if (isIncomingCall(currentData)) {
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                showInfoPushView(currentData);

                // startCountdown creates the timer and restartCountdown starts it; both are needed
                // in this order.
                if (currentData.getDurationSeconds() > 0) {
                    startCountdown(getCurrentData());
                    restartCountdown();
                } else if (!isStateAllowed(currentData.getCallStateFlags(),
                        telephonyManager.getCallState())) {
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                    finishCallAndNotify();
                }
            } else {
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                // Other entries are shown later by their countdown when timed, or at once when
                // untimed.
                if (currentData.getDurationSeconds() > 0) {
                    startCountdown(getCurrentData());
                    restartCountdown();
                }
                else {
                    showInfoPushView(currentData);
                }
            }
        }
        alreadyHandled = true;
    }

    /**
     * Checks whether an entry's window already ran out before it could be shown. The time between
     * the payload date and the entry's thumbnail time is subtracted from the status seconds; when
     * the time since startTime has reached the rest, an expiry notice is sent and true is
     * returned. For example dates 20 s apart and status "60" leave 40000 ms.
     */
    private boolean tryShowDelayed(CallQuestServiceData data) {
        boolean promptReceived = false;

        // Without a payload or a start time there is nothing to measure against, so the entry is
        // treated as not expired.
        if(payloadData==null || startTime<=0) return promptReceived;

        String dateText = payloadData.getDateText();
        String dateText2 = data.getThumbnail();
        String dateText3 = data.getStatus();

        DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(dateText).toString());
        DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(dateText2).toString());
        DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(dateText3).toString());

        try {
            if (!StringUtils.isBlank(dateText) && !StringUtils.isBlank(dateText2) && !StringUtils.isBlank(dateText3)) {
                DateFormat format = new SimpleDateFormat(StringDecoder.decode(""));
                long parsedMillis = format.parse(dateText).getTime();
                long millis2 = format.parse(dateText2).getTime();
                // Status holds whole seconds; a zero or negative value disables the check and
                // returns false before any feedback is sent.
                long longValue = Long.parseLong(dateText3) * 1000L;

                if (longValue <= 0) {
                    return false;

                }
                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(parsedMillis).toString());
                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(millis2).toString());
                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(longValue).toString());

                long remainingMillis = longValue - (millis2 - parsedMillis);


                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(remainingMillis).toString());
                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(System.currentTimeMillis() - startTime).toString());

                // Parse or number errors jump to the catch below and end up as false, so a bad
                // date never blocks the popup.
                if (System.currentTimeMillis() - startTime >= remainingMillis) {


                    CallNotifyRequest request = new CallNotifyRequest(context);
                    if (StringUtils.isBlank(data.getRemark())) {
                        request.setCallId(StringDecoder.decode(""));
                    } else {
                        request.setCallId(data.getRemark());
                    }

                    request.setAction(StringDecoder.decode(""));
                    request.setIndex(data.getRetryCount());
                    FeedbackSender.sendCallQuestFeedback(context, request, payloadData);
                    promptReceived = true;
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
        return promptReceived;
    }

    /**
     * Dismisses the view, clears the holder and also clears currentData, which the handle*State
     * callers rely on.
     */
    private void dismissPopup() {
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
        InfoPushView view = InfoPushViewHolder.getInstance();
        if (view != null) {
            view.dismiss();
        }

        InfoPushViewHolder.setInstance(null);
        setCurrentData(null);
    }

    /**
     * Builds an InfoPushCountdownTimer from the entry's duration in milliseconds with 100 ms
     * ticks, such as 30 s becoming 30000 ms; it does not start the timer.
     */
    private void startCountdown(CallQuestServiceData data) {
        if (data == null) {
            return;
        }

        long timeout = data.getDurationSeconds() * 1000L;
        setCountdownTimer(new InfoPushCountdownTimer(this, timeout, 100L));
    }

    public static CountDownTimer getCountdownTimer() {
        return countdownTimer;
    }

    /**
     * Cancels and drops the countdown so restartCountdown finds nothing until a new one is made.
     */
    private void cancelCountdown() {
        if (countdownTimer == null) {
            return;
        }
        countdownTimer.cancel();
        countdownTimer = null;
    }

    /**
     * Pauses every timer but keeps the list; clearTimers is what removes them.
     */
    private void stopAllTimers() {
        if (timers == null || timers.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < timers.size(); i++) {
                ((IndexCountdownTimer) timers.get(i)).pause();
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Returns the static current entry, logging whether one is set; the handlers read it through
     * here.
     */
    private CallQuestServiceData getCurrentData() {
        if (currentData != null) {
            DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(currentData).toString());
        } else {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
        }
        return currentData;
    }

    public static CallQuestServiceData getCurrentDataStatic() {
        return currentData;
    }

    /**
     * Finds the first pending entry whose retry count equals the id, the key timers use through
     * setIndex; returns null when none matches or the list is null or empty.
     */
    private CallQuestServiceData findDataById(int id) {
        if (pendingData == null) {
            return null;
        }
        if (pendingData.isEmpty()) {
            return null;
        }

        try {
            for (int i = 0; i < pendingData.size(); i++) {
                if (((CallQuestServiceData) pendingData.get(i)).getRetryCount() == id) {
                    return (CallQuestServiceData) pendingData.get(i);
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }

        return null;
    }

    public static ArrayList<IndexCountdownTimer> getTimers() {
        return timers;
    }

    /**
     * Runs at call end for each pending entry whose color does not equal the marker. Untimed
     * entries are scheduled when their end flags match and otherwise noticed. Timed entries are
     * scheduled and their timer paused when they match; if the call rang or connected they are
     * noticed and paused; otherwise they are left alone so their timer keeps running.
     */
    private void processDataUpdates() {
        if (pendingData == null || pendingData.isEmpty()) {
            return;
        }


        for (int i = 0; i < pendingData.size(); i++) {
            try {
                CallQuestServiceData data = (CallQuestServiceData) pendingData.get(i);
                if (!StringDecoder.decode("").equals(((CallQuestServiceData) pendingData.get(i)).getColor())) {
                    CallNotifyRequest request = new CallNotifyRequest(context);
                    String remark = data.getRemark();
                    if (!StringUtils.isBlank(remark)) {
                        request.setCallId(remark);
                    } else {
                        request.setCallId(StringDecoder.decode(""));
                    }
                    request.setIndex(data.getRetryCount());
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));

                    byte state = data.getCallStateFlags();

                    if (data.getDurationSeconds() <= 0) {
                        if (isCallStateMatch(state,0,0)) {
                            if(data.getWaitTimeSeconds()>0) {
                                hasDelayed = true;
                            }
                            scheduleShow(data, true);
                        }
                        else {
                            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                            sendDataNotice(data);
                        }
                    } else {
                        if (isCallStateMatch(state,0,0)) {
                            if(data.getWaitTimeSeconds()>0) {
                                hasDelayed = true;
                            }
                            scheduleShow(data, true);
                            cancelTimerById(data.getRetryCount());
                        }
                        else if (ringing || callConnected){
                            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                            sendDataNotice(data);
                            cancelTimerById(data.getRetryCount());
                        }
                    }
                }

            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }

        // After a real call the remaining timers are paused, and the empty screen is hidden unless
        // a listener or a delayed popup still needs it.
        if(ringing == true || callConnected == true ) {
            if(infoPushListener == null && !hasDelayed) {
                showEmptyScreen();
            }
            pauseTimers();
        }
    }

    /**
     * Stamps a marker into the color field of every pending entry with this id; the color checks
     * elsewhere then skip it, so each entry is shown or noticed only once.
     */
    private void markDataHandled(int id) {
        if (pendingData == null || pendingData.isEmpty()) {
            return;
        }

        try {
            for (int i = 0; i < pendingData.size(); i++) {
                if (((CallQuestServiceData) pendingData.get(i)).getRetryCount() == id) {

                    ((CallQuestServiceData) pendingData.get(i)).setColor(StringDecoder.decode(""));
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    public static ArrayList<CallQuestServiceData> getPendingData() {
        return pendingData;
    }

    /**
     * Private accessor so dispatchDataList works on a local copy of the reference.
     */
    private List getDataList() {
        return dataList;
    }

    /**
     * Creates and registers a timer for a timed entry, such as 10 s becoming 10000 ms with 100 ms
     * ticks, indexed by the entry's retry count; it is not started here, and applyDataChange
     * follows it with restartTimerById.
     */
    private void startTimer(CallQuestServiceData data) {
        if (data == null) {
            return;
        }

        long timeout = data.getDurationSeconds() * 1000L;
        IndexCountdownTimer timer = new IndexCountdownTimer(timeout, 100L);
        timer.setListener(new CallQuestCountdownListener(this, timer));
        timer.setIndex(data.getRetryCount());
        addTimer(timer);
    }

    /**
     * Pre-Q listener start, bound to the account; returns early when already registered.
     */
    private void startPhoneListener() {
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
        if (phoneListener != null) {
            return;
        }

        phoneListener = CallQuestPhoneListener.getInstance();
        phoneListener.register(context, accountId, handler);
    }

    /**
     * Shows an entry as an activity over the lock screen. IPEEmptyActivity is used only while the
     * call is off-hook and the device is locked; any other case, including a missing telephony
     * manager, goes to IPELockServiceActivity. Launch failures are caught and logged.
     */
    private void launchLockActivity(CallQuestServiceData serviceData, boolean isLocked) {
        Intent intent;
        try {
            if (telephonyManager == null ||
                    telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK ||
                    !isLocked) {

                intent = new Intent(context, IPELockServiceActivity.class);
                // From Tiramisu the entry and payload are put as direct extras; below it they are
                // bundled under one extra, so the receiving activities must read both forms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.putExtra(StringDecoder.decode(""),serviceData);
                    intent.putExtra(StringDecoder.decode(""),payloadData);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(StringDecoder.decode(""),serviceData);
                    bundle.putParcelable(StringDecoder.decode(""),payloadData);
                    intent.putExtra(StringDecoder.decode(""),bundle);
                }
                intent.putExtra(StringDecoder.decode(""),startTime);
                intent.addFlags(411041792);
                context.startActivity(intent);
                return;
            }

            intent = new Intent(context, IPEEmptyActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.putExtra(StringDecoder.decode(""),serviceData);
                intent.putExtra(StringDecoder.decode(""),payloadData);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable(StringDecoder.decode(""),payloadData);
                bundle.putParcelable(StringDecoder.decode(""),serviceData);
                intent.putExtra(StringDecoder.decode(""),bundle);
            }
            intent.putExtra(StringDecoder.decode(""),startTime);
            intent.addFlags(411041792);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Pauses and then resumes every timer with the given index, which is how applyDataChange sets
     * a freshly built timer going.
     */
    private synchronized void restartTimerById(int id) {
        if (timers == null || timers.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < timers.size(); i++) {
                if (((IndexCountdownTimer) timers.get(i)).getIndex() == id) {
                    ((IndexCountdownTimer) timers.get(i)).pause();
                    ((IndexCountdownTimer) timers.get(i)).resume();
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    /**
     * Cancels the old countdown before replacing it, so at most one countdown is active.
     */
    private void setCountdownTimer(CountDownTimer timer) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = timer;
    }

    /**
     * An entry counts as an incoming-call entry when its owner name matches the marker or any of
     * its flags refers to ringing: RINGING, END_FROM_RINGING or END_FROM_RINGINGCALL. A null entry
     * is not one.
     */
    private boolean isIncomingCall(CallQuestServiceData serviceData) {
        if (serviceData == null) {
            return false;
        }
        return StringDecoder.decode("").equals(serviceData.getOwnerName()) || (serviceData.getCallStateFlags()&LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_RINGING) != 0
                             || (serviceData.getCallStateFlags() & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGING) != 0
                             || (serviceData.getCallStateFlags() & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGINGCALL) != 0;
    }

    /**
     * Drops all timers and nulls the list; an empty list is kept as it is.
     */
    private void clearTimers() {
        if (timers == null || timers.isEmpty()) {
            return;
        }
        timers.clear();
        timers = null;
    }

    /**
     * Tears down the whole session and leaves fresh empty lists, so later code finds no null
     * pending or timer list. A final report goes out only when something was pending or current.
     * The empty view holder is kept when a listener is set.
     */
    public void resetAll() {
        if ((pendingData != null && !pendingData.isEmpty()) || currentData != null) {
            CallNotifyRequest request = new CallNotifyRequest(context);
            request.setCallId(StringDecoder.decode(""));
            request.setAction(StringDecoder.decode(""));
            FeedbackSender.sendCallQuestFeedback(context, request, payloadData);
        }

        stopAllTimers();
        cancelCountdown();
        clearPendingDataList();
        clearTimers();

        if (infoPushListener == null) {
            showEmptyScreen();
        }
        InfoPushView infoPushView = InfoPushViewHolder.getInstance();
        if (infoPushView != null) {
            infoPushView.dismiss();
        }
        InfoPushViewHolder.setInstance(null);

        if (infoPushListener == null) {
            CallQuestEmptyViewHolder.setInstance(null);
        }

        // currentData is static, so clearing it here also clears it for every other instance.
        currentData = null;
        if (pendingData != null) {
            pendingData.clear();
            pendingData = null;
        }
        pendingData = new ArrayList();
        timers = new ArrayList();
        if (dataList != null) {
            dataList.clear();
        }
        dataList = null;
        alreadyHandled = false;
        callConnected = false;
        stopListeners();
    }

    public boolean isDataListEmpty() {
        if (dataList == null) {
            return true;
        }
        return dataList.isEmpty();
    }

    /**
     * Sends a notice for an entry not yet marked and then marks it, so the same entry is never
     * noticed twice.
     */
    private void sendDataNotice(CallQuestServiceData data) {
        if (!StringDecoder.decode("").equals(data.color)) {
            FeedbackSender.sendCallQuestFeedbackWithCode(context, StringDecoder.decode(""), "", data.getRemark(), payloadData, data.getRetryCount());
            markDataHandled(data.getRetryCount());
        }
    }

    /**
     * Shows a pending entry according to the platform, lock state and its tag line. Q and later
     * may route it through VDLService_10 or skip it for lack of overlay permission. A null tag
     * line uses VlViewLauncher, or launchLockActivity when locked; the two tag values use the
     * IPEServicePopUp activity. An entry that reaches no branch is shown nowhere.
     */
    private void showDataPopup(CallQuestServiceData data, boolean queued) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(StringDecoder.decode(""));
        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();

        PowerManager powerManager = (PowerManager) context.getSystemService(StringDecoder.decode(""));
        boolean isInteractive = powerManager.isInteractive();

        // A locked or dark screen is reported before anything is shown; the request built here is
        // not sent, and the report is made through sendCallQuestFeedbackWithCode.
        if (isLocked || !isInteractive) {
            CallNotifyRequest request = new CallNotifyRequest(context);
            if (!StringUtils.isBlank(data.getRemark())) {
                request.setCallId(data.getRemark());
            } else {
                request.setCallId(StringDecoder.decode(""));
            }

            request.setAction(StringDecoder.decode(""));
            request.setIndex(data.getRetryCount());
            FeedbackSender.sendCallQuestFeedbackWithCode(context, StringDecoder.decode(""), "", data.getRemark(), payloadData, data.getRetryCount());
        }

        if (infoPushListener == null) {
            showEmptyScreen();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && needsOverlayPermission(data.getVibrationPattern())) {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            // An entry whose window already ran out is marked and dropped before the wake lock is
            // taken.
            if (tryShowDelayed(data)) {
                markDataHandled(data.getRetryCount());
                return;
            }

            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(805306394, StringDecoder.decode(""));
            // The timed acquire releases itself after 10 s, so no release call is needed.
            wakeLock.acquire(10000L);

            VDLService_10 vdlService = new VDLService_10(context, payloadData, data.getRemark());
            vdlService.setStyle(data.getRingtone(), data.getIconUrl(), data.getSubtitle(), data.getPayload());
            vdlService.setQueued(queued);
            if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                vdlService.showVisualLink(data.getDisplayName(), data.getImagePath(), data.getMessage(), data.getSubject(), data.getRetryCount());
            } else if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                vdlService.showTitleLink(data.getTitle(), data.getRetryCount());
            }
            markDataHandled(data.getRetryCount());
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            FeedbackSender.sendCallQuestFeedbackTo(context, StringDecoder.decode(""), data.getRemark(), payloadData);
            return;
        }

        String feedbackUrl = data.getTagLine();
        if (feedbackUrl == null) {
            if (isLocked || !isInteractive) {
                DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                launchLockActivity(data, isLocked);
                return;
            }

            if (tryShowDelayed(data)) {
                markDataHandled(data.getRetryCount());
                return;
            }

            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            VlViewLauncher visualLinkView = new VlViewLauncher(context, payloadData, data.getRemark());
            if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                // Android R and later can pass the image path; older versions use the legacy call
                // without it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    visualLinkView.showVisualLink(data.getDisplayName(), data.getImagePath(), data.getMessage(), data.getSubject(), queued, data.getRetryCount());
                } else {
                    visualLinkView.showVisualLinkLegacy(data.getDisplayName(), data.getMessage(), data.getSubject(), queued, data.getRetryCount());
                }
            } else if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                visualLinkView.showTitleLink(data.getTitle(), queued, data.getRetryCount());
            }
            markDataHandled(data.getRetryCount());
            return;
        }

        String tag1 = StringDecoder.decode("");
        String tag2 = StringDecoder.decode("");

        if (feedbackUrl.equalsIgnoreCase(tag1)) {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            // For the first tag value the popup activity is used only on a locked or dark screen;
            // an unlocked screen gets the inline overlay below.
            if (isLocked || !isInteractive) {
                // Any running popup is finished first so the new intent gets a fresh activity.
                if (isPopupActivityRunning()) {
                    Activity activity = IPEServicePopUp.activity;
                    if (activity != null) {
                        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                        activity.finish();
                    }
                }

                Intent popupIntent = new Intent(context, IPEServicePopUp.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    popupIntent.putExtra(StringDecoder.decode(""),data);
                    popupIntent.putExtra(StringDecoder.decode(""),payloadData);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(StringDecoder.decode(""),data);
                    bundle.putParcelable(StringDecoder.decode(""),payloadData );
                    popupIntent.putExtra(StringDecoder.decode(""),bundle);
                }
                popupIntent.putExtra(StringDecoder.decode(""),startTime);
                popupIntent.addFlags(411041792);
                try {
                    context.startActivity(popupIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    DebugLog.printStack(e);
                    return;
                }
            }

            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            VlViewLauncher visualLinkView = new VlViewLauncher(context, payloadData, data.getRemark());
            if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    visualLinkView.showVisualLink(data.getDisplayName(), data.getImagePath(), data.getMessage(), data.getSubject(), queued, data.getRetryCount());
                } else {
                    visualLinkView.showVisualLinkLegacy(data.getDisplayName(), data.getMessage(), data.getSubject(), queued, data.getRetryCount());
                }
            } else if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                visualLinkView.showTitleLink(data.getTitle(), queued, data.getRetryCount());
            }
            markDataHandled(data.getRetryCount());
            return;
        } else if (feedbackUrl.equalsIgnoreCase(tag2)) {
            if (isPopupActivityRunning()) {
                Activity activity = IPEServicePopUp.activity;
                if (activity != null) {
                    DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                    activity.finish();
                }
            }

            Intent popupIntent = new Intent(context, IPEServicePopUp.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {


                popupIntent.putExtra(StringDecoder.decode(""),data);
                popupIntent.putExtra(StringDecoder.decode(""),payloadData);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable(StringDecoder.decode(""),payloadData);
                bundle.putParcelable(StringDecoder.decode(""),data );
                popupIntent.putExtra(StringDecoder.decode(""),bundle);
            }

            popupIntent.putExtra(StringDecoder.decode(""),startTime);
            popupIntent.addFlags(411041792);
            try {

                context.startActivity(popupIntent);
                return;
            } catch (ActivityNotFoundException e) {
                DebugLog.printStack(e);
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Empties and drops the pending list; readers treat the resulting null as "nothing pending".
     */
    private void clearPendingDataList() {
        if (pendingData == null) {
            return;
        }
        pendingData.clear();
        pendingData = null;
    }

    /**
     * An empty list is replaced by a fresh one before adding, and a null list is created here.
     */
    private void addTimer(IndexCountdownTimer timer) {
        if (timers == null || timers.isEmpty()) {
            timers = new ArrayList();
        }
        timers.add(timer);
    }

    /**
     * Looks at the top activity of up to 100 running tasks for a class name containing the marker;
     * on recent Android versions getRunningTasks reports only the app's own tasks.
     */
    private boolean isPopupActivityRunning() {
        ActivityManager.RunningTaskInfo taskInfo;

        ActivityManager activityManager = (ActivityManager)context.getSystemService(StringDecoder.decode(""));

        List runningTasks = activityManager.getRunningTasks(100);
        for (int i = 0; i < runningTasks.size(); i++) {
            taskInfo = (ActivityManager.RunningTaskInfo) runningTasks.get(i);
            if (taskInfo.topActivity.getClassName().contains(StringDecoder.decode(""))) {
                DebugLog.debug(StringDecoder.decode(""),new StringBuilder().insert(0, StringDecoder.decode("")).append(taskInfo.topActivity.getClassName()).toString());
                return true;
            }
        }
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
        return false;
    }

    /**
     * Always replaces the holder's view with a new one and shows it; the hide calls elsewhere act
     * on whichever view is stored last.
     */
    private void createEmptyView() {
        CallQuestEmptyViewHolder.setInstance(new CallQuestEmptyView(context));
        CallQuestEmptyView emptyView = CallQuestEmptyViewHolder.getInstance();
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
        emptyView.show();
    }

    /**
     * Entry point after the setters: sorts each data entry into the current slot or the pending
     * list, handles a stop entry, then starts the phone listener. An empty list only sends a
     * report. If overlay permission is missing for an entry, it returns early, leaving later
     * entries unsorted and no listener started.
     */
    public void dispatchDataList() {

        List dataList = getDataList();
        if (dataList == null || dataList.isEmpty())
        {
            FeedbackSender.sendCallQuestFeedbackTo(context, StringDecoder.decode(""), StringDecoder.decode(""), payloadData);
            return;
        }

        // The walk goes backwards so removeDataAt does not shift entries that have not been
        // visited yet.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            try {
                CallQuestServiceData data = (CallQuestServiceData) dataList.get(i);

                if (!isDismissible(data)) {
                    removeDataAt(i);
                }

                // This phone-number marker selects the single current entry; each such entry
                // replaces the previous one.
                if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                    if (!Settings.canDrawOverlays(context)) {
                        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                        FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""), "", data.getRemark(), payloadData);
                        return;
                    } else {
                        data.setRemark(StringDecoder.decode(""));
                        setCurrentData(data);
                    }
                }
                if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode("")) || data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                    if (!Settings.canDrawOverlays(context)) {
                        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
                        FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""), "", data.getRemark(), payloadData);
                        return;
                    } else {
                        if (StringUtils.isBlank(data.getRemark())) {
                            data.setRemark(StringDecoder.decode(""));
                        }

                        // A negative retry count becomes 0, because the count is the key for
                        // timers and feedback indexes.
                        if (data.getRetryCount() < 0) {
                            data.setRetryCount(0);
                        }

                        addPendingData(data);
                    }
                }
                // This marker ends the session: the current entry, pending list, timers and
                // listeners are dropped and a final report is sent.
                if (data.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
                    setCurrentData(null);
                    clearPendingDataList();
                    stopAllTimers();
                    clearTimers();
                    stopListeners();
                    if (infoPushListener == null) {
                        showEmptyScreen();
                    }
                    CallNotifyRequest request = new CallNotifyRequest(context,StringDecoder.decode(""),StringDecoder.decode(""));
                    request.setFinal(true);
                    FeedbackSender.sendCallQuestFeedback(context, request, payloadData);
                }
                CallNotifyRequest request2 = new CallNotifyRequest(context);
                // payloadData is read here, so setPayloadData must come before dispatch; a null
                // payload throws and the catch logs it for each entry.
                request2.setTag(payloadData.getTag());
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }

        // With no current entry the remaining list is not needed; pending entries live in the
        // static list.
        if (getCurrentData() == null) {
            clearDataList();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startPhoneStateListening();
        } else {
            startPhoneListener();
        }
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public void setInfoPushListener(ServiceStopListener listener) {
        this.infoPushListener = listener;
    }

    /**
     * Writes the static payload, so every instance reports and launches with the latest one set.
     */
    public void setPayloadData(CallQuestPayloadData data) {
        payloadData = data;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Marks the entry at once so other loops skip it, then posts showDataPopup to the main looper
     * after its wait time; a wait of 3 gives a 3000 ms delay. Marking first means the popup paths
     * that return without marking still leave the entry marked.
     */
    public void scheduleShow(CallQuestServiceData data, boolean queued) {
        if (data == null) {
            return;
        }

        markDataHandled(data.getRetryCount());
        int delay = data.getWaitTimeSeconds();

        new Handler(Looper.getMainLooper()).postDelayed(() -> showDataPopup(data, queued), delay * 1000L);
    }

    // Accessors used by the call state handler and the timer callbacks.

    public static boolean accessIsIncomingCall(CallQuestService service, CallQuestServiceData data) {
        return service.isIncomingCall(data);
    }

    public static boolean accessIsCallStateMatch(CallQuestService service, Byte stateFlags, int dataState, int phoneState) {
        return service.isCallStateMatch(stateFlags, dataState, phoneState);
    }

    public static boolean accessIsStateAllowed(CallQuestService service, Byte stateFlags, int dataState) {
        return service.isStateAllowed(stateFlags, dataState);
    }

    public static void accessProcessDataUpdates(CallQuestService service) {
        service.processDataUpdates();
    }

    /**
     * Returns the value written so callers can set and test in one expression.
     */
    public static boolean accessSetRinging(CallQuestService service, boolean ringing) {
        service.ringing = ringing;
        return ringing;
    }

    public static boolean accessIsRinging(CallQuestService service) {
        return service.ringing;
    }

    public static boolean accessIsCallConnected(CallQuestService service) {
        return service.callConnected;
    }

    public static void accessHandleCallingState(CallQuestService service) {
        service.handleCallingState();
    }

    public static void accessHandleAllEnded(CallQuestService service) {
        service.handleAllEnded();
    }

    public static void accessHandleRingingState(CallQuestService service) {
        service.handleRingingState();
    }

    public static void accessHandleEndState(CallQuestService service) {
        service.handleEndState();
    }

    public static void accessCancelCountdown(CallQuestService service) {
        service.cancelCountdown();
    }

    public static void accessShowEmptyScreen(CallQuestService service) {
        service.showEmptyScreen();
    }

    public static void accessProcessRingingData(CallQuestService service) {
        service.processRingingData();
    }

    public static void accessReportPendingData(CallQuestService service) {
        service.reportPendingData();
    }

    public static TelephonyManager accessGetTelephonyManager(CallQuestService service) {
        return service.telephonyManager;
    }

    public static CallQuestServiceData accessGetCurrentData(CallQuestService service) {
        return service.getCurrentData();
    }

    public static CallQuestServiceData accessFindDataById(CallQuestService service, int id) {
        return service.findDataById(id);
    }

    public static ServiceStopListener accessGetInfoPushListener(CallQuestService service) {
        return service.infoPushListener;
    }

    /**
     * Returns the listener written so callers can assign and use it in one expression.
     */
    public static ServiceStopListener accessSetInfoPushListener(CallQuestService service, ServiceStopListener listener) {
        service.infoPushListener = listener;
        return listener;
    }

    public static void accessStopListeners(CallQuestService service) {
        service.stopListeners();
    }

    public static void accessCancelTimerById(CallQuestService service, int id) {
        service.cancelTimerById(id);
    }

    public static void accessSendDataNotice(CallQuestService service, CallQuestServiceData data) {
        service.sendDataNotice(data);
    }

    public static void accessStopAllTimers(CallQuestService service) {
        service.stopAllTimers();
    }

    public static void accessApplyDataChange(CallQuestService service, int changedId) {
        service.applyDataChange(changedId);
    }

    public static void accessClearPendingDataList(CallQuestService service) {
        service.clearPendingDataList();
    }

    public static void accessShowInfoPushView(CallQuestService service, CallQuestServiceData data) {
        service.showInfoPushView(data);
    }

    public static void accessClearTimers(CallQuestService service) {
        service.clearTimers();
    }

    public static void accessFinishCallAndNotify(CallQuestService service) {
        service.finishCallAndNotify();
    }

    public static void accessDismissPopup(CallQuestService service) {
        service.dismissPopup();
    }

    static {
        // Static state starts empty when the class loads; from then on it changes only through
        // instance methods and resetAll.
        defaultTag = StringDecoder.decode("");
        labelText = StringDecoder.decode("");
        emptyText = StringDecoder.decode("");
        countdownTimer=null;
        currentData=null;
        pendingData=null;
        timers=null;
        payloadData=null;
    }
}
