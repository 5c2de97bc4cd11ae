/*
 * Connects the app to an external MDM agent. One shared MdmUtil binds a messaging client to the
 * agent, has an installer helper check whether the agent is installed or current, and registers a
 * receiver that marks the host window secure. The messaging client gets two callbacks: one opens
 * the agent's launch screen, and the other unbinds, stops SwipeWatcherService and ends the host
 * screen. The installer gets only the second. Setup runs only when LPCInit.USE_MDM is set, and the
 * messaging calls also need LPCInit.IS_INIT_SUC.
 */
package com.bralavio.lemp.core.mdm;

import app.mdm.MdmInstaller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import app.mdm2.MdmServiceClient;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.application.SwipeWatcherService;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * [MdmUtil.java]
 * MDM 관련 기능을 수행하는 Utility class.
 * 메시지 송수신, 다운로드관리자로의 연계 작업등을 수행한다.
 */

public class MdmUtil
{
    private final String TAG = MdmUtil.class.getSimpleName();

    /**
     * Shared at class level. Whichever getInstance overload runs first decides whether it holds an
     * activity, a fragment or a bare Context. Later calls return that object and ignore their
     * argument, until sendExitMsg clears it.
     */
    private static MdmUtil instance = null;
    /**
     * At most one of activity and fragment is set, by the matching constructor.
     * terminateApplication and mdmReceiver pick whichever is present.
     */
    private LPCActivity activity = null;
    private LPCFragment fragment = null;
    private Context context = null;
    private ProgressDialog pd = null;
    private MdmServiceClient msgManager = null;
    private MdmInstaller downloadManager = null;

    public static MdmUtil getInstance(LPCActivity activity)
    {
        if (instance == null)
            instance = new MdmUtil(activity);

        return instance;
    }

    public static MdmUtil getInstance(LPCFragment fragment)
    {
        if (instance == null)
            instance = new MdmUtil(fragment);

        return instance;
    }

    public static MdmUtil getInstance(Context context)
    {
        if (instance == null)
            instance = new MdmUtil(context);

        return instance;
    }

    /**
     * With USE_MDM off the body is skipped and the helpers stay null. bindMsgService,
     * unBindMsgService and both check methods test USE_MDM before touching them.
     */
    private MdmUtil(LPCActivity activity)
    {
        if (LPCInit.USE_MDM)
        {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.pd = activity.getProgressBar();

            msgManager = MdmServiceClient.getInstance(context, launchMethod, terminateMethod);
            bindMsgService();

            downloadManager = new MdmInstaller(context, pd, terminateMethod);

            // Registered on the stored context, which is the one sendExitMsg later unregisters
            // through.
            registBroadcastRecevier(context);
        }
    }

    private MdmUtil(LPCFragment fragment)
    {
        if (LPCInit.USE_MDM)
        {
            this.fragment = fragment;
            this.context = fragment.getContext();
            this.pd = fragment.getProgressBar();

            msgManager = MdmServiceClient.getInstance(context, launchMethod, terminateMethod);
            bindMsgService();

            downloadManager = new MdmInstaller(context, pd, terminateMethod);

            registBroadcastRecevier(context);
        }
    }

    /**
     * The installer's dialogs show only when the context is an activity.
     */
    private MdmUtil(Context context)
    {
        if (LPCInit.USE_MDM)
        {
            this.context = context;
            this.pd = new ProgressDialog(context);
            msgManager = MdmServiceClient.getInstance(context, launchMethod, terminateMethod);
            bindMsgService();

            downloadManager = new MdmInstaller(context, pd, terminateMethod);

            registBroadcastRecevier(context);
        }
    }

    /**
     * Field initialisers run before any constructor body, so this callback and terminateMethod
     * already exist when the constructors pass them to MdmServiceClient and MdmInstaller.
     */
    private Callable<Void> launchMethod = new Callable<Void>()
    {
        public Void call()
        {
            return launchMdmAgent();
        }
    };

    /**
     * Unbinds and stops SwipeWatcherService, then returns through terminateApplication, which
     * unbinds a second time before ending the host screen.
     */
    private Callable<Void> terminateMethod = new Callable<Void>()
    {
        public Void call()
        {
            unBindMsgService();
            context.stopService(new Intent(context, SwipeWatcherService.class));
            return terminateApplication();
        }
    };

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an agent activity already in its task, clearing
     * anything above it, rather than creating a new copy.
     */
    private Void launchMdmAgent()
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(LPCInit.MDM_PKG_NAME);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchIntent);

        return null;
    }

    /**
     * [mdmReceiver]
     * MDM 에이전트 브로드캐스트 수신 Receiver.
     */
    private BroadcastReceiver mdmReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Falls back to the fragment's activity when no activity is held; an instance built
            // from a plain Context has neither, so no window is secured.
            if (activity != null)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 화면 캡쳐 금지
            else if (fragment != null)
                fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }; // mdmReceiver

    private void registBroadcastRecevier(Context context)
    {
        IntentFilter screenCapFilter = new IntentFilter();
        screenCapFilter.addAction("com.bralavio.broadcast.ACTION_SCREEN_CAP_OFF");
        context.registerReceiver(mdmReceiver, screenCapFilter);
    }

    /**
     * [bindMsgService]
     * MDM 에이전트 메시징 서비스 바인딩 메소드.
     */
    public void bindMsgService()
    {
        if (LPCInit.USE_MDM && LPCInit.IS_INIT_SUC)
            msgManager.bindMdmService();
    }

    /**
     * [checkMdmAgent]
     * MDM 에이전트의 설치여부를 판단후 호출하는 메소드
     */
    public void checkMdmAgent()
    {
        if (LPCInit.USE_MDM && LPCInit.IS_INIT_SUC)
        {
            // NameNotFoundException from the installer check is taken as a missing agent. The
            // start request after it is then skipped and the download prompt is shown instead.
            try
            {
                downloadManager.checkMdmEnabled(); //MDM 에이전트 설치여부 우선 확인
                msgManager.requestInitialStatus(); //MDM 에이전트 시작 요청
            }
            catch (PackageManager.NameNotFoundException e)
            { // MDM 에이전트 미설치
                downloadManager.showConfirmDialog(); // MDM 에이전트 다운로드 메시지창 생성 및 호출
            }
        }
    }

    public void checkMdmAgentForLatest()
    {
        // "0" is both the default and the marker for no recorded agent version. In that case the
        // version check and the start request are both skipped.
        String agentVersion = SettingModel.getModel(context).load("mdm_agent_version", "0");
        if (LPCInit.USE_MDM && !agentVersion.equals("0") && LPCInit.IS_INIT_SUC)
        {
            try
            {
                downloadManager.checkAgentVersion();
                msgManager.requestInitialStatus(); //MDM 에이전트 시작 요청
            }
            catch (JSONException e)
            {
                // A JSON error also skips the start request and is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * [sendExitMsg]
     * MDM 에이전트에 종료 메시지를 전송하는 메소드
     */
    public void sendExitMsg()
    {
        if (LPCInit.USE_MDM && LPCInit.IS_INIT_SUC)
        {
            Logger.d(TAG, "sendExit msg");
            // The exit message goes out while the service is still bound, and unbinding follows.
            msgManager.sendMessage(1002);
            unBindMsgService();

            if (context != null)
            {
                try
                {
                    // Cleared before unregistering, so even if unregisterReceiver throws, the next
                    // getInstance call builds a new MdmUtil.
                    instance = null;
                    context.unregisterReceiver(mdmReceiver);
                }
                catch (Exception e)
                { e.printStackTrace(); }
            }
        }
    }

    public Void terminateApplication()
    {
        unBindMsgService();
        if (activity != null)
            activity.terminate();
        else
            fragment.terminate();

        return null;
    }

    /**
     * [unBindMsgService]
     * MDM 에이전트 메시징 서비스 언바인딩 메소드
     */
    public void unBindMsgService()
    {
        if (LPCInit.USE_MDM && LPCInit.IS_INIT_SUC)
            msgManager.unbindMdmService();
    }
}
