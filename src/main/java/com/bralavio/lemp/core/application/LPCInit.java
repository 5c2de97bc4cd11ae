package com.bralavio.lemp.core.application;

import android.app.Application;
import android.content.Context;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.provider.LPCLocalFileProvider;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.view.crash.CrashHandler;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.fenvano.lemp.view.HomeFragment;
import com.fenvano.lemp.view.MainFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * LEMP 플랫폼의 Application 클래스.<br>
 * Holds the process-wide statics the platform reads (fragment stack, build mode, launcher
 * classes, paths) and runs the platform initialisation once per process: settings XML, contents
 * mode, log level, crash handler and storage roots.
 */
public class LPCInit extends Application {

    /**
     * 화면(fragment) 스택. The top entry is the current page; never reassigned.
     */
    public static ArrayList<LPCFragment> list = new ArrayList<LPCFragment>();

    /**
     * Application context, set first in onCreate. SettingModel and Logger need it.
     */
    public static Context context;

    /**
     * Matched against the value of a setting_data block in res/xml/lemp_settings.xml
     * ("dev" / "release").
     */
    public static String BUILD_MODE;

    /**
     * The settings XML is loaded only while the stored configVersion is lower than this.
     */
    public static int CONFIG_VERSION;

    /**
     * Directory that holds only the crash logs (CrashHandler reads every file name in it).
     */
    public static String logFilePath;

    public static boolean USE_MDM = false;
    public static boolean IS_INIT_SUC = false;
    public static String MDM_PKG_NAME;

    /**
     * The app's classes the platform starts: launcher activity, launcher/main/slide fragments,
     * activity opened from a push. Set first in onCreate, because ActivityObserver copies
     * LAUNCHER_ACTIVITY when it is first loaded.
     */
    public static Class<?> LAUNCHER_ACTIVITY;
    public static Class<?> LAUNCHER_FRAGMENT;
    public static Class<?> MAIN_FRAGMENT;
    public static Class<?> SLIDE_FRAGMENT;
    public static Class<?> PUSH_ACTIVITY;

    /**
     * WebView user agent, written by the launcher fragment once its web view exists.
     */
    public static String USER_AGENT;
    public static String AES_KEY;

    /**
     * Orientation used when a page asks for "none": portrait when true, unspecified otherwise.
     */
    public static boolean fixedOrientation = false;

    public static ArrayList<LPCFragment> getFragmentList() {
        return list;
    }

    public static void addFragment(LPCFragment fragment) {
        list.add(fragment);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // context 는 가장 먼저 설정 (SettingModel, Logger 가 사용)
        context = getApplicationContext();
        BUILD_MODE = "release";
        LAUNCHER_ACTIVITY = SlideFragmentActivity.class;
        PUSH_ACTIVITY = SlideFragmentActivity.class;
        LAUNCHER_FRAGMENT = HomeFragment.class;
        MAIN_FRAGMENT = MainFragment.class;
        // Read only in single-webview mode (app.config USE_SINGLE_WEBVIEW), which the app leaves off.
        SLIDE_FRAGMENT = MainFragment.class;
        CONFIG_VERSION = Def.CONFIG_VERSION;

        File crashLogDir = new File(getFilesDir(), "crashlog");
        if (!crashLogDir.exists()) {
            crashLogDir.mkdirs();
        }
        logFilePath = crashLogDir.getAbsolutePath();

        // The MDM agent app is outside this project.
        USE_MDM = false;

        // Settings must be loaded before the first Logger call: Logger's static initialiser reads
        // the log level from them.
        try {
            LPCManager.getInstance().initializeSetting();
        } catch (Exception e) {
            throw new RuntimeException("lemp_settings load failed", e);
        }
        MDM_PKG_NAME = LPCManager.getInstance().getSetting().getMdmPackageName();
        ImageWrapper.setMode(Integer.parseInt(LPCManager.getInstance().getSetting().getContentsMode()));
        Logger.setDefaultLogLevel();

        CrashHandler.init(this);

        // 로컬 파일 / 컨텐츠 루트를 이 앱의 데이터 디렉토리로 지정
        String dataDir = getApplicationInfo().dataDir + "/";
        LPCLocalFileProvider.setProviderPath(dataDir);
        ImageUtil.ROOT_PATH = dataDir;

        IS_INIT_SUC = true;
    }
}
