/*
 * Hosts the app's main slide-menu screen: it builds the home web fragment, sends back presses and
 * resumes to the open side menu or the top web fragment, and runs a consent-and-permission flow
 * for the launcher SDK. requestConsentAndPermissions reads three stored flags and then shows a
 * consent dialog, requests runtime permissions or opens the overlay settings screen.
 * onRequestPermissionsResult and onActivityResult set pririraReady once the needed grants are
 * present, and initPririra uses that flag once to start the SDK. It also wires the log viewer
 * buttons, forwards a picked image Uri to a registered callback, and keeps plain UI state flags
 * behind getters and setters.
 */
package com.fenvano.lemp.malps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrovel.pointhome.builder.IBuilderCallback;
import com.zenrovel.pointhome.builder.PointHomeService;
import com.zenrovel.pointhome.builder.PointHomeSlider;
import com.zenrovel.pointhome.core.utils.error.PointHomeError;
import com.pririra.launcher.LauncherLinker;
import com.pririra.launcher.LauncherListener;
import com.fenvano.lemp.plugin.authsms.AuthSMSBroadcastReceiver;
import com.fenvano.lemp.receiver.CheckConnectionReceiver;
import com.fenvano.lemp.util.PermissionUtil2;
import com.fenvano.lemp.view.HomeFragment;
import com.fenvano.lemp.view.MainFragment;
import com.fenvano.lemp.view.log.LogViewerActivity;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.bralavio.lemp.core.view.fragment.LPCSlideFragmentActivity;
import com.bralavio.lemp.core.view.fragment.LPCWebFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds on the framework slide activity, which supplies the inherited leftMenu, rightMenu and
 * closeMenuView used below. It receives launcher SDK results through recvLauncherResult and
 * runtime permission results through onRequestPermissionsResult.
 */
public class SlideFragmentActivity extends LPCSlideFragmentActivity implements LauncherListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private ImageButton recordButton;
    private ImageButton clearLogButton;
    private ImageButton showLogViewerButton;
    /**
     * Copied from the LPCManager setting on every setupLogViewer call, so it follows setting
     * changes made between resumes.
     */
    private boolean logViewerMenuOn;
    private RelativeLayout logViewerMenuWrapper;
    /**
     * Unregistered in onDestroy only when non-null.
     */
    private AuthSMSBroadcastReceiver smsReceiver;

    /**
     * These flags and fragmentReady are only stored and returned through the accessors below; no
     * method in this class branches on them.
     */
    private boolean pointHomeActive;
    private boolean sliderVisible;
    private boolean menuOpen;
    private boolean floatingButtonEnabled;

    private boolean fragmentReady;
    /**
     * Stays null until a PointHome build succeeds in showPointHomeSlider.
     */
    private PointHomeSlider pointHomeSlider;
    /**
     * Created on first use by getConnectionReceiver; the same instance is returned afterwards and
     * is unregistered in onDestroy.
     */
    private CheckConnectionReceiver connectionReceiver;
    /**
     * Static, so it outlives this activity instance; onCreate sets it only for a push start that
     * carries external_data, and it keeps its old value otherwise.
     */
    public static Intent pendingIntent;

    /**
     * Set to this activity in onCreate and used for every canDrawOverlays check.
     */
    private android.content.Context appContext = null;

    /**
     * Built in onCreate and rebuilt in initPririra if still null; it is null after a failed
     * construction, and the consent flow then skips its setServiceAgreement calls.
     */
    private LauncherLinker launcherLinker = null;

    /**
     * Separates the runtime permission request from the overlay settings screen.
     * onRequestPermissionsResult also accepts HomeFragment's second code, and onActivityResult
     * acts only on overlayRequestCode.
     */
    private int permissionRequestCode = 1021;
    private int overlayRequestCode = 1022;

    /**
     * The first three are loaded from permissionPrefName in requestConsentAndPermissions.
     * pririraReady is a one-shot gate: permission and overlay results set it, and initPririra
     * clears it after use.
     */
    private boolean agreeState, pririraService, pririraReady, pririraFirst;

    /**
     * The file that holds the agree_state, pririra_first and pririra_service keys.
     */
    private final String permissionPrefName = "permissionPref";
    private final String preferenceName = "MyAppPreferences";

    /**
     * Registered in onCreate, so launchUriPicker works only after onCreate has run.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> resultLauncher;

    /**
     * Only one listener is held at a time; each setUriCallback call replaces the previous one, and
     * a null callback makes a picked Uri be dropped.
     */
    private UriResultCallback uriCallback;

    /**
     * Lets a caller, for example a fragment, receive the image Uri chosen through launchUriPicker.
     */
    public interface UriResultCallback {
        void onUriResult(Uri uri);
    }

    public SlideFragmentActivity() {
        this.fragmentReady = false;
        this.sliderVisible = false; // 초기에는 슬라이더가 표시되지 않음
        this.menuOpen = false; // 초기에는 메뉴가 닫혀 있음
        this.floatingButtonEnabled = false; // 초기에는 플로팅 버튼 비활성화
        this.logViewerMenuOn = false;
        this.pointHomeActive = false;
    }

    public void setPointHomeActive(boolean active)  {
        this.pointHomeActive = active;
    }

    public void setSliderVisible(boolean visible) {
        this.sliderVisible = visible;
    }

    public void setFloatingButtonEnabled(boolean enabled) {
        this.floatingButtonEnabled = enabled;
    }

    public void setFragmentReady(boolean ready) {
        this.fragmentReady = ready;
    }

    /**
     * The views are looked up and their listeners attached only on the first call, while
     * logViewerMenuWrapper is still null. Every call, including the one from each
     * onResumeFragments, then re-reads the setting and updates the wrapper's visibility. It needs
     * the content view to be set first, or findViewById returns null.
     */
    public void setupLogViewer() {
        if (logViewerMenuWrapper == null) {
            logViewerMenuWrapper = findViewById(RUtil.getIdR(this, "ll_log_viewer_menu_wrapper"));
            recordButton = findViewById(RUtil.getIdR(this, "ib_record_and_stop_logging"));
            // The starting icon follows the static Logger.logging flag, so it matches a logging
            // session already started elsewhere.
            if (Logger.logging) {
                recordButton.setBackground(getResources().getDrawable(RUtil.getDrawableR(this, "img_log_btn_stop")));
            } else {
                recordButton.setBackground(getResources().getDrawable(RUtil.getDrawableR(this, "img_log_btn_record")));
            }
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Flips the process-wide logging flag shared by all Logger calls. The
                            // icon and toast are then chosen from the new value.
                            Logger.logging = !Logger.logging;
                            if (Logger.logging) {
                                recordButton.setBackground(getResources().getDrawable(RUtil.getDrawableR(SlideFragmentActivity.this, "img_log_btn_stop")));
                                Toast.makeText(SlideFragmentActivity.this, "로깅이 시작 되었습니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                recordButton.setBackground(getResources().getDrawable(RUtil.getDrawableR(SlideFragmentActivity.this, "img_log_btn_record")));
                                Toast.makeText(SlideFragmentActivity.this, "로깅이 중지 되었습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });
            clearLogButton = findViewById(RUtil.getIdR(this, "ib_clear_log"));
            // Empties the shared static log buffer in place, so any later view of the log starts
            // from nothing.
            clearLogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clear log buffer
                    Logger.logBuffer.delete(0, Logger.logBuffer.length());
                    Toast.makeText(SlideFragmentActivity.this, "로그가 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });
            showLogViewerButton = findViewById(RUtil.getIdR(this, "ib_show_log_viewer"));
            // Opens the log viewer as a separate activity on top of this one.
            showLogViewerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SlideFragmentActivity.this, LogViewerActivity.class);
                    startActivity(intent);
                }
            });
        }

        logViewerMenuOn = LPCManager.getInstance().getSetting().isLogViewerMenuOn();

        // INVISIBLE rather than GONE keeps the wrapper's layout space, so nearby views do not
        // shift when the setting changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (logViewerMenuOn) {
                    logViewerMenuWrapper.setVisibility(View.VISIBLE);
                } else {
                    logViewerMenuWrapper.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Call this before launchUriPicker, because the picker result goes only to the callback set at
     * the time the result arrives.
     */
    public void setUriCallback(UriResultCallback callback) {
        this.uriCallback = callback;
    }

    public void setMenuOpen(boolean menuOpen)  {
        this.menuOpen = menuOpen;
    }

    /**
     * Runs the SDK setup only after a permission or overlay path has set pririraReady. Clearing
     * the flag afterwards makes a second call a no-op until something sets it true again.
     */
    public void initPririra() {
        // Does nothing unless a grant path has set the flag since the last call.
        if (pririraReady) {
            try {
                if (launcherLinker == null) {
                    launcherLinker = new LauncherLinker(getApplicationContext(), this);
                }
            } catch (Exception e) {
                launcherLinker = null;
                Logger.e(SlideFragmentActivity.class.getSimpleName(), e.getMessage());
            }
            // Passes the service id and ServerConfig.serverUrl to the SDK.
            launcherLinker.initPririraSDK("YOUR_PRIRIRA_SERVICE_ID", ServerConfig.serverUrl);
            pririraReady = false;
        }
    }

    /**
     * Finds the fragment added under the tag "center" in onCreate and loads the url into its web
     * view. The tagged fragment must exist and be an LPCWebFragment for the cast and field access
     * to succeed.
     */
    public void loadCenterUrl(String url) {
        LPCWebFragment centerFragment =
                (LPCWebFragment) getSupportFragmentManager().findFragmentByTag("center");

        centerFragment.fWebView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and the grant is checked again with canDrawOverlays, because
        // the overlay settings screen returns the same way whether or not the user allowed it.
        if (requestCode == overlayRequestCode && Settings.canDrawOverlays(appContext)) {
            pririraReady = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: an open left menu closes first, then an open right
        // menu, and only then does the top fragment decide.
        if (leftMenu != null && leftMenu.isMenuShowing()) {
            closeMenuView("left", new JSONObject());
            return;
        }
        if (rightMenu != null && rightMenu.isMenuShowing()) {
            closeMenuView("right", new JSONObject());
            return;
        }

        // Get current LPCFragment
        ArrayList<LPCFragment> fragments = LPCInit.getFragmentList();
        // The current page is the last entry of the LPCInit list. onCreate adds the home fragment,
        // so the list is not empty once the activity is built.
        LPCFragment fragment = fragments.get(fragments.size() - 1);

        // Popup showing with popupBackAction sends onBackButton to the popup web view; popup
        // showing without it uses default back handling; no popup with backAction sends the event
        // to the main web view. In the remaining case a home fragment ignores the press, while any
        // other fragment uses default back handling.
        if (fragment.isHomeFragment) {
            if (fragment.showingPopupView) {
                if (fragment.popupBackAction) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The script calls the page's event manager with the onBackButton
                            // event and an empty message, leaving the page to decide what back
                            // means.
                            Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");

                            // The top fragment is read again inside the runnable, so the event
                            // goes to whatever is on top when the script runs.
                            fragments.get(fragments.size() - 1).popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                        }
                    });
                } else {
                    // After default back handling, the home fragment, either HomeFragment or
                    // MainFragment, reloads its app config.
                    super.onBackPressed();
                    if(fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).loadAppconfig();
                    } else if (fragment instanceof MainFragment) {
                        ((MainFragment) fragment).loadAppconfig();
                    }
                }
            } else {
                // With no back action on a home fragment, nothing happens, so the press cannot
                // leave the home screen.
                if (fragment.backAction) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                            fragments.get(fragments.size() - 1).fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");

                        }
                    });

                }
            }
        } else {
            if (fragment.showingPopupView) {
                if (fragment.popupBackAction) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");

                            fragments.get(fragments.size() - 1).popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                        }
                    });
                } else {
                    super.onBackPressed();
                }
            } else {
                // On a non-home page, backAction hands the press to the page script instead of
                // popping the page.
                if (fragment.backAction) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");

                            fragments.get(fragments.size() - 1).fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
                        }
                    });

                } else {
                    // Neither a popup nor a page back action is set, so the default handling pops
                    // the page.
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before the launch check so that every later overlay check has a context.
        this.appContext = this;
        // 태스크 루트가 아닌 상태로 런처에서 다시 실행되면 종료
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // A launcher start on a task that already has a root ends this extra instance instead
            // of stacking a second home screen, and return skips the rest of setup.
            finish();
            return;
        }

        // permitAll lifts every StrictMode thread check for the main thread, so disk or network
        // work on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();

        // On a restore the fragment manager brings back the old fragments. Removing them all
        // before adding a fresh HomeFragment leaves one page in content_frame.
        if (savedInstanceState != null) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            Log.d("fragmentList", "fragmentList size:" + fragmentList.size() + " ,LPCInit.list.size:" + LPCInit.list.size());
            @SuppressLint("CommitTransaction") FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragmentList) {
                fragmentTransaction.remove(f);
            }
            fragmentTransaction.commit();
        }

        // 홈 프래그먼트 생성
        HomeFragment fragment = new HomeFragment();
        // The home page starts at page_name "index" in portrait and gets the onReady callback with
        // empty data and dataKey.
        Bundle bundle = new Bundle();
        bundle.putString("orientation", "portrait");
        bundle.putString("page_name", "index");
        bundle.putString("callback", "onReady");
        bundle.putString("data", "");
        bundle.putString("dataKey", "");
        // Forwarded from the launch intent; both values are null when the start carries no extras.
        bundle.putString("external_callback", intent.getStringExtra("external_callback"));
        bundle.putString("external_data", intent.getStringExtra("external_data"));
        fragment.setArguments(bundle);

        // Only a push start that carries data is kept in the static pendingIntent, so other code
        // can read it after this activity is built. MainFragment sends it to the page once; left
        // in the arguments, the web view client would send it again on every page finish.
        if ("onPush".equals(intent.getStringExtra("external_callback"))) {
            // A push start without external_data keeps both entries in the arguments and leaves
            // pendingIntent unchanged.
            if (intent.getStringExtra("external_data") != null) {
                pendingIntent = intent;
                bundle.remove("external_callback");
                bundle.remove("external_data");
            }
        }

        // 레이아웃 설정
        setContentView(RUtil.getLayoutR(getApplicationContext(), "activity_slide_fragment"));
        // commitNow attaches the fragment at once, so the "center" tag can be found right away and
        // the fragment is in place before it is added to the LPCInit list.
        getSupportFragmentManager().beginTransaction().replace(RUtil.getIdR(getApplicationContext(), "content_frame"), fragment, "center").commitNow();
        Log.d("fragmentList", "LPCInit.list.size:" + LPCInit.list.size());
        // Current LPCFragment join in the LPCFragmentList.
        LPCInit.addFragment(fragment);

        try {
            // Built here so that requestConsentAndPermissions can report agreement; a constructor
            // exception leaves the field null and only prints the trace.
            launcherLinker = new LauncherLinker(getApplicationContext(), this);
        } catch (Exception e) {
            launcherLinker = null;
            e.printStackTrace();
        }

        // 선택한 미디어 Uri를 uriCallback으로 전달
        resultLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // AndroidX requires this registration before the activity is started, which is why
                // it happens in onCreate and not in launchUriPicker.
                handleUri(uri);
            }

            private void handleUri(Uri uri) {
                // A null Uri means the picker was closed without a choice. In that case only the
                // activity result is set to RESULT_CANCELED and the callback is not called.
                if (uri != null) {
                    if (uriCallback != null) {
                        uriCallback.onUriResult(uri); // Handle the URI and pass it back to the caller
                    }
                } else {
                    // 선택하지 않은 경우 취소 결과 설정
                    setResult(RESULT_CANCELED);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered only if they were created; each one must have been registered
        // through this activity for unregisterReceiver to accept it.
        super.onDestroy();
        // Unregister the broadcast receivers
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results of requestConsentAndPermissions (permissionRequestCode) and of the retry below
        // (HomeFragment's second code) are handled here.
        if (requestCode == permissionRequestCode || requestCode == HomeFragment.getSecondCode()) {
            // The set of permissions that must all be granted depends on the API level: three on
            // TIRAMISU and above, two from R, and only READ_PHONE_STATE below R. pririraReady
            // becomes true only when the whole set is granted and the user has already agreed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                boolean READ_PHONE_STATE = false, READ_PHONE_NUMBERS = false, POST_NOTIFICATIONS = false;
                // permissions and grantResults are parallel arrays, so index i of one describes
                // index i of the other.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) READ_PHONE_STATE = true;
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) READ_PHONE_NUMBERS = true;
                    if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) POST_NOTIFICATIONS = true;
                }
                if (READ_PHONE_STATE && READ_PHONE_NUMBERS && POST_NOTIFICATIONS) {
                    if (agreeState) {
                        pririraReady = true;
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                boolean READ_PHONE_STATE = false, READ_PHONE_NUMBERS = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) READ_PHONE_STATE = true;
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) READ_PHONE_NUMBERS = true;
                }
                if (READ_PHONE_STATE && READ_PHONE_NUMBERS) {
                    if (agreeState) {
                        pririraReady = true;
                    }
                }
            } else {
                // Below R a single granted READ_PHONE_STATE entry is enough, provided the user has
                // agreed.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (agreeState) {
                            pririraReady = true;
                        }
                    }
                }
            }

            // The platform can deliver empty arrays when the request is interrupted, and then no
            // retry or dialog follows.
            if (grantResults.length > 0 && permissions.length > 0) {
                // Collects the names whose paired result was not a grant.
                String[] deniedPermissions = PermissionUtil2.getDeniedPermissions(
                        permissions, grantResults);

                // The first time deny the permission. And show the rationale
                ArrayList<String> retryPermissions = new ArrayList<>();
                for (String permission : deniedPermissions) {
                    // A true rationale means the user denied before without blocking future
                    // prompts. Such permissions are asked again once under the second code, and
                    // that result re-enters this method.
                    if (shouldShowRequestPermissionRationale(permission)) {
                        retryPermissions.add(permission);
                    }
                }

                // The return skips the settings dialog while a retry prompt is pending.
                if (retryPermissions.size() > 0) {
                    requestPermissions(
                            retryPermissions.toArray(new String[retryPermissions.size()]),
                            HomeFragment.getSecondCode()
                    );
                    return;
                }

                // The retry list is empty when this is reached, so this block runs whenever at
                // least one permission was denied.
                if (deniedPermissions.length > retryPermissions.size()) {
                    // Permission denied(Cannot call mutiple times)
                    String msg = getString(StringResIds.permissionDeniedMessage);
                    // This index picks one entry of deniedPermissions counted back from its end
                    // by the retry count, which is always zero here because a non-empty retry list
                    // returned earlier. For example, with three entries it reads index 3 - 0 - 1 =
                    // 2, the last one, and that entry alone picks which message the dialog shows.
                    int deniedIndex = deniedPermissions.length - retryPermissions.size() - 1;
                    // Starts from the general denied message. Camera, fine location and the two
                    // storage permissions replace it, and both storage permissions share one
                    // message.
                    if (deniedPermissions[deniedIndex].equals(Manifest.permission.CAMERA)) {
                        msg = getString(StringResIds.cameraPermissionMessage);
                    } else if (deniedPermissions[deniedIndex].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        msg = getString(StringResIds.locationPermissionMessage);
                    } else if (deniedPermissions[deniedIndex].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        msg = getString(StringResIds.storagePermissionMessage);
                    } else if (deniedPermissions[deniedIndex].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        msg = getString(StringResIds.storagePermissionMessage);
                    }

                    AlertDialog.Builder buider = new AlertDialog.Builder(this);
                    buider.setMessage(msg).setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's detail page in system settings, where the
                                    // user can grant the permission by hand.
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            android.provider.Settings
                                                    .ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(
                                            Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
                }
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        // Resumes whichever web fragment is visible: the open left menu, else the open right menu,
        // else the top page.
        super.onResumeFragments();
        if (leftMenu != null && leftMenu.isMenuShowing()) {
            // The side menus are found by the tags "left" and "right" and are cast to
            // LPCWebFragment, so they must be that type.
            LPCWebFragment leftFrag = (LPCWebFragment) getSupportFragmentManager().findFragmentByTag("left");
            leftFrag.resume();
        } else if (rightMenu != null && rightMenu.isMenuShowing()) {
            LPCWebFragment rightfrag = (LPCWebFragment) getSupportFragmentManager().findFragmentByTag("right");
            rightfrag.resume();
        } else {
            // Get current LPCFragment object
            ArrayList<LPCFragment> fragments = LPCInit.getFragmentList();
            LPCFragment lpcFragment = fragments.get(fragments.size() - 1);
            if (lpcFragment instanceof LPCWebFragment) {
                LPCWebFragment lpcWebFragment = (LPCWebFragment) lpcFragment;
                lpcWebFragment.resume();
            } else {
                // A top fragment that is not a web fragment is not resumed; only an error is
                // logged.
                Logger.e(SlideFragmentActivity.class.getSimpleName(), "Please cast a prefer type of class for the lpcFragment, See the line 94 on com.bralavio.lemp.view.SlideFragmentActivity ");
            }

        }

        // Runs on every resume, so the log viewer menu follows the current setting.
        setupLogViewer();
    }

    /**
     * Three stored flags drive this flow. pririra_first defaults to true, so the consent dialog
     * shows until the user taps a dialog button. pririraReady is reset first and is set true
     * again only when every required grant is already in place.
     */
    public void requestConsentAndPermissions() {
        SharedPreferences prefs = getSharedPreferences(permissionPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // agree_state and pririra_service default to false when missing.
        agreeState = prefs.getBoolean("agree_state", false);
        pririraService = prefs.getBoolean("pririra_service", false);
        pririraFirst = prefs.getBoolean("pririra_first", true);

        // Cleared first, so only a path below that finds every grant in place can leave it true.
        pririraReady = false;
        // The first-run branch. After any button in the consent dialog, or after the agreed path
        // below, pririra_first is false and later calls take the else branch.
        if (pririraFirst) {
            if (agreeState) {
                // Agreement is reported to the SDK only when pririra_service is not yet stored as
                // true.
                if (!pririraService) {
                    if (launcherLinker != null) {
                        launcherLinker.setServiceAgreement("한빛물류", "YOUR_PRIRIRA_SERVICE_ID", true);
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // -1 is PackageManager.PERMISSION_DENIED, so the request goes out if any one
                    // of the three is missing. On TIRAMISU and above the set is three permissions,
                    // from R it is two, and below R only READ_PHONE_STATE.
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1 ||
                            checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == -1 ||
                            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == -1) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_PHONE_NUMBERS,
                                Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
                    } else {
                        // On this path, with all runtime grants present, the overlay settings
                        // screen opens directly, without the explanatory dialog that later
                        // launches use.
                        if (!Settings.canDrawOverlays(appContext)) {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), overlayRequestCode);
                        } else {
                            pririraReady = true;
                        }
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1 ||
                            checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == -1) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_PHONE_NUMBERS}, permissionRequestCode);
                    } else {
                        if (!Settings.canDrawOverlays(appContext)) {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), overlayRequestCode);
                        } else {
                            pririraReady = true;
                        }
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                    } else {
                        if (!Settings.canDrawOverlays(appContext)) {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), overlayRequestCode);
                        } else {
                            pririraReady = true;
                        }
                    }
                }

                // Written whatever the user answers in the permission prompt, so this first-run
                // branch is not repeated.
                editor.putBoolean("pririra_first", false);
                editor.putBoolean("pririra_service", true);
                // commit writes synchronously, so the flags are stored before this method returns.
                editor.commit();
            } else {
                // Html.fromHtml turns the br and b tags into line breaks and bold text for the
                // dialog message.
                Spanned msg = Html.fromHtml(
                        "한빛배송에서 제공하는 화면서비스(보이는 ARS 등)를 이용을 위해 고객님의 동의가 필요합니다.<br/><br/>" +
                                "이용하는 정보 : 휴대전화번호, 앱 푸시 ID <br/>" +
                                "제공받는 업체 : 한빛정보기술(주) <br/>" +
                                "이용하는 기간 : <b>동의 철회 시 또는 앱 삭제시까지</b><br/><br/>" +
                                "이용 동의 시 화면 서비스가 적용된 모든 콜센터에서 서비스가 제공되며, 동의를 하지 않더라도 앱의 기본 기능을 사용하는 데에는 제약이 없습니다.<br/>" +
                                "3G, 5G, LTE 환경에서 화면 서비스 이용 시 통화료 외에 데이터요금이 발생합니다. <br/><br/>" +
                                "설정이 필요한 권한 정보<br/>" +
                                "이용하는 권한 : 다른 앱 위에 표시되는 앱<br/>" +
                                "권한설정 방법 : [동의] 선택 시 팝업 되는 화면에서 권한을 '허용'으로 변경<br/><br/>" +
                                "보이는 ARS를 이용하시려면 [다른 앱 위에 표시되는 앱] 권한이 필수 이므로 권한을 '허용'으로 변경");

                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("개인정보 이용 동의");
                dialog.setMessage(msg);
                dialog.setIcon(RUtil.getDrawableR(this, "app_icon"));
                // setButton with a label fills the positive slot and setButton2 the negative slot.
                dialog.setButton("동의", new DialogInterface.OnClickListener() {        //버튼 1

                    public void onClick(DialogInterface dlg, int which) {
                        editor.putBoolean("agree_state", true);
                        editor.putBoolean("pririra_first", false);
                        editor.putBoolean("pririra_service", true);
                        editor.commit();

                        // Read back from the preferences after commit, which yields true here.
                        agreeState = prefs.getBoolean("agree_state", false);

                        if (launcherLinker != null) {
                            launcherLinker.setServiceAgreement("한빛물류", "YOUR_PRIRIRA_SERVICE_ID", true);
                        }

                        // Missing permissions are requested, but the click does not stop there:
                        // the overlay check below runs in the same click.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1 ||
                                    checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == -1 ||
                                    checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == -1) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_PHONE_NUMBERS,
                                        Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
                            }
                        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1 ||
                                    checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == -1) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_PHONE_NUMBERS}, permissionRequestCode);
                            }
                        } else {
                            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                            }
                        }

                        // The overlay screen's result comes back through onActivityResult with
                        // overlayRequestCode.
                        if (!Settings.canDrawOverlays(appContext)) {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), overlayRequestCode);
                            dlg.dismiss();
                        } else {
                            // Set here when overlays are already allowed, whatever the runtime
                            // request just made later returns.
                            pririraReady = true;
                            dlg.dismiss();
                        }
                    }
                });

                dialog.setButton2("취소", new DialogInterface.OnClickListener() {        //버튼 2
                    public void onClick(DialogInterface dlg, int which) {
                        // Declining is stored as a final choice. pririra_first becomes false, so
                        // later launches skip the dialog and do nothing while agree_state stays
                        // false.
                        editor.putBoolean("agree_state", false);
                        editor.putBoolean("pririra_first", false);
                        editor.putBoolean("pririra_service", false);
                        editor.commit();

                        // Reads back false, so the permission handlers below cannot set
                        // pririraReady.
                        agreeState = prefs.getBoolean("agree_state", false);

                        if (launcherLinker != null) {
                            // Reports the refusal to the SDK with false.
                            launcherLinker.setServiceAgreement("한빛물류", "YOUR_PRIRIRA_SERVICE_ID", false);
                        }

                        pririraReady = false;
                        dlg.dismiss();
                    }
                });

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {        //키매핑
                    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                        // Key code 4 is the back key. Backing out of the dialog keeps
                        // pririra_first true, so the consent dialog appears again next time. The
                        // listener returns false, so the key event is not marked as consumed.
                        if (keyCode == 4) {
                            // Resets pririra_service to false but leaves agree_state as stored.
                            editor.putBoolean("pririra_first", true);
                            editor.putBoolean("pririra_service", false);
                            editor.commit();

                            pririraReady = false;
                            dlg.dismiss();
                        }
                        return false;
                    }
                });

                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            // On later launches only a user who agreed goes further; a stored refusal makes this
            // method do nothing.
            if (agreeState) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1 ||
                            checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == -1 ||
                            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == -1) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_PHONE_NUMBERS,
                                Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
                    } else {
                        if (!Settings.canDrawOverlays(appContext)) {
                            // Explains the overlay permission in a dialog first, then opens the
                            // settings screen from its button.
                            showOverlayPermissionDialog();
                        } else {
                            pririraReady = true;
                        }
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1 ||
                            checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == -1) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_PHONE_NUMBERS}, permissionRequestCode);
                    } else {
                        if (!Settings.canDrawOverlays(appContext)) {
                            showOverlayPermissionDialog();
                        } else {
                            pririraReady = true;
                        }
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                    } else {
                        if (!Settings.canDrawOverlays(appContext)) {
                            showOverlayPermissionDialog();
                        } else {
                            pririraReady = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void recvLauncherResult(int error, String msg) {
        String sError = Integer.toString(error);

        Logger.e(SlideFragmentActivity.class.getSimpleName(), "pririra result : " + sError + ", msg : " + msg);
    }

    /**
     * Callers get the same receiver instance every time.
     */
    public CheckConnectionReceiver getConnectionReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new CheckConnectionReceiver(this);
        }
        return connectionReceiver;
    }

    public boolean isPointHomeActive() {
        return pointHomeActive;
    }

    public boolean isSliderVisible() {
        return sliderVisible;
    }

    public boolean isFloatingButtonEnabled() {
        return floatingButtonEnabled;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * The build reports back asynchronously. A success stores the slider, and a failure is
     * ignored, so the field keeps its previous value.
     */
    public void showPointHomeSlider() {
        PointHomeService.pointHomeFloatBuilder(this, null, null, PointHomeSlider.SlideHeight.DEFAULT, new IBuilderCallback() {

            @Override
            public void onBuildCompleted(@NonNull PointHomeSlider slider) {
                SlideFragmentActivity.this.pointHomeSlider = slider;
            }

            @Override
            public void onBuildFailed(@NonNull PointHomeError error) {

            }
        });
    }

    /**
     * Explains the overlay permission before opening its settings screen. pririraReady is cleared
     * here and is set again only in onActivityResult once the grant is present.
     */
    public void showOverlayPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("알림");
        dialog.setMessage("한빛배송에서 제공하는 화면 서비스(보이는 ARS)를 이용을 위해 고객님의 [다른 앱 위에 표시되는 앱] 동의가 필요합니다.\n\n" +
                "권한설정 방법 : 팝업 되는 화면에서 권한을 '허용'으로 변경");
        dialog.setIcon(RUtil.getDrawableR(this, "app_icon"));
        dialog.setButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                // Cleared before the settings screen opens, so initPririra stays idle until
                // onActivityResult confirms the grant.
                pririraReady = false;
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), overlayRequestCode);
                dlg.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                // Key code 4 is the back key. It closes the dialog without opening settings and
                // leaves pririraReady unchanged, and returning false does not mark the key as
                // consumed.
                if (keyCode == 4) {
                    dlg.dismiss();
                }
                return false;
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    public void launchUriPicker() {
        // Opens the system photo picker limited to images; the result arrives at the callback
        // registered in onCreate.
        resultLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }
}
