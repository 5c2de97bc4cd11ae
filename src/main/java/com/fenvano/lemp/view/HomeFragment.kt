/*
 * Runs the home fragment's startup sequence, from a one-time permission notice through device and
 * content checks to notices, and ends by loading the start page or building a slide menu in the
 * fragment's web view. Each step sends a JSON request through the LPCManager singleton's
 * executeInterfaceFromID and continues from its CompleteListener callback. The callbacks fix the
 * order: permissions, CHECK_ROOTED, ZZ0011 key sharing, APP_HASH_CHECK, then device registration
 * or UPDATE, then CHECK_CONTENTS_INTEGRITY, the permission popup and the ZZ0007 notices, whose
 * handler shows the notice popup or calls loadAppconfig. A failed check shows a blocking alert
 * whose only button calls terminate. Shared state sits in fields such as noticeInfo and
 * pendingPermissionNotice, in the permissionPref preferences and in the LPCInit static values.
 */
package com.fenvano.lemp.view

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import com.fenvano.lemp.malps.LayoutResIds
import com.fenvano.lemp.malps.SlideFragmentActivity
import com.fenvano.lemp.malps.StringResIds
import com.fenvano.lemp.malps.StyleResIds
import com.fenvano.lemp.util.ExceptionLogger
import com.fenvano.lemp.util.PermissionUtil2
import com.bralavio.lemp.core.application.LPCInit
import com.bralavio.lemp.core.manager.LPCManager
import com.bralavio.lemp.core.plugin.CompleteListener
import com.bralavio.lemp.core.setting.SettingModel
import com.bralavio.lemp.core.util.ConnectivityReceiver
import com.bralavio.lemp.core.util.CryptoManager
import com.bralavio.lemp.core.util.DeviceRegistUtil
import com.bralavio.lemp.core.util.JsonUtil
import com.bralavio.lemp.core.util.config.AppConfig
import com.bralavio.lemp.core.util.config.AppConfigReader
import com.bralavio.lemp.core.util.db.SqliteInterface
import com.bralavio.lemp.core.util.file.FileUtil
import com.bralavio.lemp.core.util.log.Logger
import com.bralavio.lemp.core.util.res.ImageUtil
import com.bralavio.lemp.core.util.res.ImageWrapper
import com.bralavio.lemp.core.util.res.RUtil
import com.bralavio.lemp.core.view.crash.CrashHandler
import com.bralavio.lemp.core.view.deviceregist.DeviceRegistActivity
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.RSAPublicKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity must be a SlideFragmentActivity, because onCreateView casts it without a
 * check. Members such as fWebView, wrapper, the progress dialogs, showPopupview and terminate are
 * inherited from MainFragment or its ancestors.
 */
class HomeFragment : MainFragment() {
    /**
     * Holds the request codes. permissionRequestCode tags the runtime permission request in
     * requestRequiredPermissions, but onRequestPermissionsResult does not check which code came
     * back.
     */
    companion object HomeFragmentCompanion {
        private val TAG: String = HomeFragment::class.java.simpleName

        private val permissionRequestCode: Int = 1
        private val secondCode: Int = 2

        /**
         * JvmStatic lets Java callers write HomeFragment.getSecondCode() instead of going through
         * the HomeFragmentCompanion instance.
         */
        @JvmStatic
        fun getSecondCode(): Int {
            return secondCode
        }
    }

    /**
     * Created and registered for WIFI_STATE_CHANGED_ACTION in proceedAfterChecks. onDestroy
     * unregisters it when it is non-null.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Overlay inflated from LayoutResIds.loadingLayout in onCreateView and added to wrapper.
     * pageFinished hides it with a fade; showNoticePopup and showPermissionNotice hide it at once.
     */
    private var loadingView: View? = null

    /**
     * Set to true once the permission popup has been requested, and cleared by closePopupview.
     * While it is true, requestNotice is left to closePopupview, so the notice request runs after
     * the permission page closes.
     */
    private var pendingPermissionNotice: Boolean = false

    /**
     * 단말 등록 페이지호출 후 사용자가 확인 버튼을 선택한 경우를 확인을
     * 위한 requestCode
     */
    private val deviceRegistRequestCode = 1020

    /**
     * A return under this code is taken as coming back from the settings screen, and the
     * permission request is run again.
     */
    private val settingsRequestCode = 1021

    /**
     * 루팅, 위변조 체크 메시지
     */
    private val rootedMessage = "루팅이 감지 되었습니다.\n앱을 종료 합니다."
    private val tamperedMessage = "컨텐츠가 위변조 되었습니다.\n앱을 종료 합니다."

    /**
     * 공지사항 전문 응답 body
     */
    private var noticeInfo: JSONObject = JSONObject()

    /**
     * Set in loadAppconfig through ImageWrapper.getUri. It uses AppConfig.START_PAGE when that is
     * non-empty and the built-in login page path otherwise.
     */
    private var startUrl = ""

    /**
     * Preference key marking that the permission popup has been requested. showPermissionNotice
     * offers the popup again only while this value is not the string true.
     */
    private val shownPopupKey = "shown_popup"

    /**
     * Name of the private SharedPreferences file that holds both the permissionAgree flag and
     * shownPopupKey. Both are stored as the strings true or false, not as booleans.
     */
    private val permissionPrefName = "permissionPref"

    /**
     * From API level 33, the notification and media-audio permissions take the place of the
     * external storage pair. READ_PHONE_STATE is requested on every level.
     */
    private val requiredPermissions: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
        arrayOf(android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_MEDIA_AUDIO)
    } else {
        arrayOf(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Passes each network status code from the receiver to logWifiState, which only logs it.
     */
    private var networkStatusListener: ConnectivityReceiver.onChangeNetworkStatusListener =
        ConnectivityReceiver.onChangeNetworkStatusListener { state -> logWifiState(state) }

    /**
     * Starts the device checks. A false result moves on to requestKeySharing; a true result shows
     * the rooted alert, whose OK button calls terminate. The manager's web view is cleared before
     * the result is read.
     */
    private fun checkRooting() {

        var instance = LPCManager.getInstance()
        instance.setFragment(this)

        try {

            Logger.d(TAG, "디바이스 루팅 체크 시작.")
            val jsonObject = JSONObject()
            val param = JSONObject()
            param.put("callback", "")
            jsonObject.put("id", "CHECK_ROOTED")
            jsonObject.put("param", param)
            instance.executeInterfaceFromID("CHECK_ROOTED", jsonObject, CompleteListener { type, callback, result ->
                Logger.d(TAG, "[RESPONSE] RootingCheckPlugin, resultCallback() , result = " + result)
                try {
                    instance.setFWebView(null)

                    // Without a result key, neither branch runs and startup stops here with no
                    // message.
                    if (result.has("result")) {
                        val rooted = result.getBoolean("result")
                        if (!rooted) {
                            requestKeySharing()
                        } else {
                            showAlert(rootedMessage, "")
                        }
                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, "CHECK_ROOTED exception " + e.message)
                }
            })
        } catch (e: JSONException) {
            Logger.e(TAG, "CHECK_ROOTED exception " + e.message)
        }

    }

    /**
     * Only logs the code. Values outside 0 to 10 produce no output, and 10 logs the same label as
     * 0.
     */
    private fun logWifiState(wifiState: Int) {
        when (wifiState) {
            0 -> Logger.d("WifiMonitor", "[WifiMonitor] WIFI_STATE_DISABLED")
            1 -> Logger.d("WifiMonitor", "[WifiMonitor] WIFI_STATE_DISABLING")
            2 -> Logger.d("WifiMonitor", "[WifiMonitor] WIFI_STATE_ENABLED")
            3 -> Logger.d("WifiMonitor", "[WifiMonitor] WIFI_STATE_ENABLING")
            4 -> Logger.d("WifiMonitor", "[WifiMonitor] WIFI_STATE_UNKNOWN")
            5 -> Logger.d("WifiMonitor", "[WifiMonitor] NETWORK_STATE_CONNECTED")
            6 -> Logger.d("WifiMonitor", "[WifiMonitor] NETWORK_STATE_CONNECTING")
            7 -> Logger.d("WifiMonitor", "[WifiMonitor] NETWORK_STATE_DISCONNECTED")
            8 -> Logger.d("WifiMonitor", "[WifiMonitor] NETWORK_STATE_DISCONNECTING")
            9 -> Logger.d("WifiMonitor", "[WifiMonitor] NETWORK_STATE_SUSPENDED")
            10 -> Logger.d("WifiMonitor", "[WifiMonitor] WIFI_STATE_DISABLED")
        }
    }

    /**
     * Last step of startup, and also the fallback whenever the notice request or its response
     * fails. It reloads the config, registers the CHECK_NETWORK_STATE plugin and turns slide menu
     * features on from the configured URLs. It then either builds a menu or loads startUrl into
     * fWebView.
     */
    override fun loadAppconfig() {

        Logger.d(TAG, "loadAppconfig() 진입")

        // Runs before any of the AppConfig values below (menu URLs, menu sizes, START_PAGE) are
        // read.
        AppConfigReader.LoadAppConfig(activity, "LEMP/config/app.config")

        val instance = LPCManager.getInstance()
        instance.setFragment(this)
        // The manager receives this fragment and its web view before any plugin call below.
        instance.setFWebView(fWebView)

        /**
         * 음영 지역에서 앱 실행 시 네트워크 변경 event 수신을 위해, receiver를 등록함
         */
        try {
            Logger.d(TAG, "음영 지역 체크, CHECK_NETWORK_STATE Receiver 등록")
            val jsonObject = JSONObject()
            val param = JSONObject()

            param.put("type", "regist")
            jsonObject.put("param", param)

            // onNetworkStateResponse forwards the response as an onnetworkstatechange event.
            instance.executeInterfaceFromID("CHECK_NETWORK_STATE", jsonObject) { type, callback, result ->
                onNetworkStateResponse(instance, type, callback, result)
            }
        } catch (e: Exception) {
            ExceptionLogger.logException(TAG, e)
        }


        // These flags must be set before the branch below, which reads them back to choose between
        // the left menu, the right menu and the plain start page. An empty URL leaves a flag at
        // false, the value onCreateView gave it.
        if (AppConfig.SLIDE_MENU_LEFT_URL != "" && activity is SlideFragmentActivity) {
            (activity as SlideFragmentActivity).setSliderVisible(true)
        }

        if (AppConfig.SLIDE_MENU_RIGHT_URL != "" && activity is SlideFragmentActivity) {
            (activity as SlideFragmentActivity).setFloatingButtonEnabled(true)
        }

        // The left menu wins when both URLs are set. In either menu branch this method does not
        // load startUrl itself.
        if (activity is SlideFragmentActivity) {
            if ((activity as SlideFragmentActivity).isSliderVisible()) {
                try {
                    val jsonObject = JSONObject()
                    val param = JSONObject()
                    jsonObject.put("id", "CREATE_MENU_VIEW")
                    jsonObject.put("param", param)

                    param.put("target_view", "left")
                    param.put("width_percent", AppConfig.SLIDE_MENU_LEFT_SIZE)
                    param.put("target_page", AppConfig.SLIDE_MENU_LEFT_URL)
                    param.put("message", JSONObject())
                    // The listener hands the menu creation result to onLeftMenuResponse, which
                    // takes no action on it.
                    instance.executeInterfaceFromID("CREATE_MENU_VIEW", jsonObject, CompleteListener { type, callback, result -> onLeftMenuResponse(type, callback, result) })
                } catch (e: JSONException) {
                    ExceptionLogger.logException(TAG, e)
                }

            } else if ((activity as SlideFragmentActivity).isFloatingButtonEnabled()) {
                try {
                    val jsonObject = JSONObject()
                    val param = JSONObject()
                    jsonObject.put("id", "CREATE_MENU_VIEW")
                    jsonObject.put("param", param)

                    param.put("target_view", "right")
                    param.put("width_percent", AppConfig.SLIDE_MENU_RIGHT_SIZE)
                    param.put("target_page", AppConfig.SLIDE_MENU_RIGHT_URL)
                    param.put("message", JSONObject())
                    instance.executeInterfaceFromID("CREATE_MENU_VIEW", jsonObject, CompleteListener { type, callback, result -> onRightMenuResponse(type, callback, result) })
                } catch (e: JSONException) {
                    ExceptionLogger.logException(TAG, e)
                }

            } else {
                // Example: with START_PAGE null or empty the page is login/html/login.html. With
                // START_PAGE set to main/index.html, that path goes to ImageWrapper.getUri
                // instead.
                startUrl = ImageWrapper.getUri("login/html/login.html")
                val startPage = AppConfig.START_PAGE
                if (startPage != null && startPage.length > 0) {
                    startUrl = ImageWrapper.getUri(AppConfig.START_PAGE)
                }

                fWebView.loadUrl(startUrl)
            }
        } else {
            // Same start page choice as above, for a host that is not a SlideFragmentActivity.
            startUrl = ImageWrapper.getUri("login/html/login.html")
            val startPage = AppConfig.START_PAGE
            if (startPage != null && startPage.length > 0) {
                startUrl = ImageWrapper.getUri(AppConfig.START_PAGE)
            }

            fWebView.loadUrl(startUrl)
        }
    }

    /**
     * Treats a finished load as the start page when its URL contains START_PAGE or the login page
     * path. For such a page it fades the loading overlay out and, for one package name, shows the
     * point-home slider and asks the activity for consent and permissions. Other pages, and a null
     * URL, leave the overlay as it is.
     */
    override fun pageFinished(view: WebView, url: String?) {
        super.pageFinished(view, url)
        if (url == null) return

        var bNextPage =false;
        val startPage = AppConfig.START_PAGE

        //If app can get START_PAGE from app.config
        if (startPage != null) {
            // contains is a substring test, so a START_PAGE path matches any URL that includes it,
            // with or without a query string.
            bNextPage = url.contains(startPage)
        }
       // If not, check with another main page (login.html)
        if (bNextPage == false) bNextPage = url.contains("login/html/login.html")

        if (bNextPage) {
            // The fade runs only while the overlay is visible, so a later start-page load does not
            // animate an overlay that is already hidden.
            if (loadingView != null && loadingView!!.visibility == View.VISIBLE) {
                val anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    // GONE is set when the animation ends. Setting it earlier would cut the fade
                    // short.
                    override fun onAnimationEnd(animation: Animation) {
                        loadingView?.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })

                loadingView?.startAnimation(anim)
            }

            // The package name is read from the sliding menu library's RUtil, not from the core
            // RUtil imported above. The slider steps run only when it equals the literal below.
            val packageName = com.jeremyfeinstein.slidingmenu.lib.RUtil.getPackageName()
            if ("com.fenvano.lemp.malcs" == packageName) {
                (activity as SlideFragmentActivity).showPointHomeSlider()
                (activity as SlideFragmentActivity).requestConsentAndPermissions()
            }
        }
    }

    /**
     * Copies the web view's default user agent into LPCInit.USER_AGENT, then builds the two
     * progress dialogs. Both dialogs use the app's progress dialog theme and cannot be cancelled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /**
         * webview user-agent 설정
         */
        fWebView?.let {
            val webSettings = it.settings
            LPCInit.USER_AGENT = webSettings.userAgentString
        }
        progressBar = ProgressDialog(activity, StyleResIds.progressDialogTheme)
        // progressBar is a horizontal, determinate bar that runs from 0 to its maximum of 100.
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // RUtil looks up the progress_wait string resource id by name, and getString turns that id
        // into the message text.
        val temp = RUtil.getStringR(activity, "progress_wait")
        val message = getString(temp)
        progressBar.setMessage(message)
        progressBar.setMax(100)
        progressBar.setCancelable(false)
        progressBar.setIndeterminate(false)

        progressDialog = ProgressDialog(activity, StyleResIds.progressDialogTheme)
        progressBar.setMessage(message)
        progressDialog.setCancelable(false)
        progressDialog.setIndeterminate(false)
    }

    /**
     * For the device registration screen, OK continues with requestUpdate and CANCELED finishes
     * the activity. Any other result code from that screen is ignored, and startup stays where it
     * stopped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == deviceRegistRequestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> requestUpdate()
                Activity.RESULT_CANCELED -> activity?.finish()
            }
        } else if (requestCode == settingsRequestCode) {
            // Coming back from settings checks the permission list again. This leads to
            // checkRooting whether or not any permission is still denied.
            requestRequiredPermissions(requiredPermissions)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Entry point of the startup chain. If the user already confirmed the permission notice, the
     * chain goes straight to checkRooting. Otherwise a non-cancelable notice dialog appears, and
     * its confirm button stores the flag and requests the permissions.
     */
    override fun onCreateContents() {

        val pref = activity?.getSharedPreferences(permissionPrefName, Context.MODE_PRIVATE)

        // With no activity the preferences object is null, so this value is null too. Null does
        // not equal true, so the dialog path runs.
        val permissionAgree = pref?.getString("permissionAgree", "false")

        if ("true" == permissionAgree) {
            checkRooting()
            return
        }

        // HTML text that lists each optional permission and its purpose. Html.fromHtml renders the
        // bold labels and line breaks inside the dialog.
        val permissionMessage = Html.fromHtml("예시배송 앱 이용 시 모바일 기기 접근 권한항목을 알려드립니다. <br/><br/> <b>선택적 접근 권한</b> <br/><br/><b>전화 : </b> 사용성/서비스 개선 및 배송 기사 전화<br/><b>파일 및 미디어(사진 및 동영상,음악 및 오디오) : </b> 기기에 저장된 미디어 파일을 사용하여 검색 등의 기능을 이용 <br/><b>사용자 위치 : </b>배송조회, 편의점 택배 예약 <br/><b>사진/카메라 : </b>화물사고 접수 사진 촬영 및 첨부<br/><b>알림 : </b>택배 서비스를 위한 알림 서비스<br/><br/>선택적 접근권한은 관련 기능 이용 시, 동의가 필요하며 해당 기능을 미동의 시에도 관련 기능 외 서비스는 이용가능합니다.<br/><br/><b>권한 변경 방법</b><br/> 휴대폰 설정 > 예시배송")
        val alertDialogBuilder = AlertDialog.Builder(activity)

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setTitle("앱 사용안내")
        alertDialog.setMessage(permissionMessage)
        alertDialog.setIcon(RUtil.getDrawableR(activity, "app_icon"))
        // This setButton form adds a single confirm button. Together with setCancelable(false),
        // the user cannot leave the dialog without confirming.
        alertDialog.setButton("확인", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                onPermissionAgreed(pref, this@HomeFragment, dialogInterface, i)
            }
        })
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Resets the host activity's ready, slider, menu, floating button and point-home flags to
     * false on each inflate, so loadAppconfig and pageFinished start from a known state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        isHomeFragment = true
        (activity as SlideFragmentActivity).setFragmentReady(false)
        (activity as SlideFragmentActivity).setSliderVisible(false)
        (activity as SlideFragmentActivity).setMenuOpen(false)
        (activity as SlideFragmentActivity).setFloatingButtonEnabled(false)
        (activity as SlideFragmentActivity).setPointHomeActive(false)


        // inflate the layout for this fragment
        wrapper = inflater.inflate(RUtil.getLayoutR(activity, "activity_main"), null)

        try {
            // The loading overlay is added as the last child of wrapper. If inflating or adding it
            // fails, the error is logged and the fragment carries on without an overlay.
            loadingView = inflater.inflate(LayoutResIds.loadingLayout, null)
            if (wrapper is ViewGroup) {
                (wrapper as ViewGroup).addView(loadingView)
            }

        } catch (e: Exception) {
            ExceptionLogger.logException(TAG, e)
        }

        return wrapper
    }

    /**
     * Unregisters the receiver registered in proceedAfterChecks. The field is not reset
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (connectivityReceiver != null) {
            activity?.unregisterReceiver(connectivityReceiver)
        }
    }

    /**
     * Runs after the system permission dialog whatever was granted or denied, so a denied
     * permission does not block startup.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkRooting()
    }
    /**
     * 형식 : yyyyMMddHHmmss
     */

    fun isWithinSkipPeriod(jsonObject: JSONObject, today: Long): Boolean {
        // The defaults apply only when the saved entry has no startDate or endDate. Both bounds
        // are inclusive: with bounds S and E, today equal to E returns true and E plus one returns
        // false. Because every field of yyyyMMddHHmmss has a fixed width, comparing the values as
        // Long numbers follows time order. A non-numeric string throws NumberFormatException.
        var startDate: Long = 20161121000000
        var endDate: Long = 20161123000000

        if (jsonObject.has("startDate")) {
            startDate = jsonObject.getString("startDate").toLong()
        }
        if (jsonObject.has("endDate")) {
            endDate = jsonObject.getString("endDate").toLong()
        }

        val isContains = startDate <= today && today <= endDate
        Logger.d(TAG, "check skipDay($isContains) = jsonObject =$jsonObject , today = $today")

        return isContains
    }

    // 서버에서 RSA로 암호화해 보낸 AES 키를 복호화하여 설정
    fun decryptAesKey( encKeyString: String) {
        // On success the decrypted text replaces LPCInit.AES_KEY. On any caught exception the
        // previous key stays in place, and onKeySharingResponse still goes on to
        // requestAppHashCheck.
        try {
            Logger.i("KeySharing", "encrypted Key from server= " + encKeyString)
            val str = CryptoManager.getInstance().decryptString64WithRSA(encKeyString, 1)
            LPCInit.AES_KEY = str

        } catch (exception: NoSuchAlgorithmException) {
            Logger.e(TAG, "decryptReply exception " + exception.message)
        } catch (exception: NoSuchPaddingException) {
            Logger.e(TAG, "decryptReply exception " + exception.message)
        } catch (exception: BadPaddingException) {
            Logger.e(TAG, "decryptReply exception " + exception.message)
        } catch (exception: IllegalBlockSizeException) {
            Logger.e(TAG, "decryptReply exception " + exception.message)
        } catch (exception: InvalidKeyException) {
            Logger.e(TAG, "decryptReply exception " + exception.message)
        }
    }

    /**
     * Sends the ZZ0011 message through the RELOAD_WEB plugin, with the public part of a newly
     * generated RSA key pair in the body. onKeySharingResponse then installs the server key and
     * the AES key and starts the app hash check. An exception while building the request is only
     * logged, and the chain ends with no alert.
     */
    fun requestKeySharing() {
        val instance = LPCManager.getInstance()

        try {
            Logger.d(TAG, "암복호화, 키 Sharing 전문 통신 (ZZ0011 시작.")

            val jsonObject = JSONObject()
            val param = JSONObject()
            val message = JsonUtil.addRequestHeader(null, "ZZ0011", "")

            // 암호화 키 Sharing 전문을 수행.
            // RSA 키쌍을 생성하고 서버에 public key 정보를 전송한다.
            // 응답에서는 암호화된 AES key를 받는다.
            val body = JSONObject()
            // If key generation fails inside addRsaKeyPair, the body is sent without req_md and
            // req_ep.
            addRsaKeyPair(body)
            message.put("body", body)

            param.put("message", message)
            param.put("trcode", "ZZ0011")
            // requestNotice uses the same timeout value and progress flag for its own message.
            param.put("read_timeout", 10000)
            param.put("progress", true)
            jsonObject.put("param", param)
            instance.executeInterfaceFromID("RELOAD_WEB", jsonObject, CompleteListener { type, callback, result ->
                onKeySharingResponse(this, type, callback, result)
            })
        } catch (e: Exception) {
            Logger.e(TAG, "doKeySharing exception2 " + e.message)
        }

    }

    /**
     * 빌드 모드와 단말 등록 여부에 따라 단말 등록, 업데이트 또는 공지사항 처리를 시작하고
     * 네트워크 상태 변경 receiver를 등록한다.
     */
    fun proceedAfterChecks() {
        // toInt throws on a non-numeric contents mode. showNotification and showPermissionNotice
        // compare the string form of the same setting instead.
        val contentsMode = LPCManager.getInstance().setting.contentsMode.toInt()
        val deviceRegistMode = LPCManager.getInstance().setting.deviceRegistMode
        var isResisted = DeviceRegistUtil.isResisted()

        if(LPCInit.BUILD_MODE == "dev"){
            /*
                개발환경일 경우 처리 순서
                1. 로그인이 필요 하지 않은 경우.
                   -> requestUpdate();
                2. 로그인이 필요한 경우
                   2.1. 디바이스 등록여부 확인 && 등록되어 있지 않은 경우
                        -> 디바이스 등록
                   2.2. 위 1번 처리.
             */
            if(isResisted || !deviceRegistMode)
            {
                // Mode 1 runs the UPDATE step. Any other mode skips both update and the integrity
                // check: image lookups are pointed at the external contents root with a trailing
                // slash, and the flow goes straight to the permission notice and the notices.
                if(contentsMode == 1)
                {
                    requestUpdate();
                }
                else
                {
                    ImageUtil.setExternalResourceUrl(SettingModel.getModel(activity).contentsExternalRoot+"/");
                    showPermissionNotice()
                    if (!pendingPermissionNotice) requestNotice()
                }
            }
            else{
                // The result comes back in onActivityResult under deviceRegistRequestCode.
                var intent = Intent(this.activity, DeviceRegistActivity::class.java);
                startActivityForResult(intent, deviceRegistRequestCode);
            }

        }
        else{

            /*
                개발환경이 아닐 경우 처리 순서
                1. 디바이스 등록이 필요 없거나 이미 등록된 경우
                   -> requestUpdate();
                2. 디바이스 등록이 필요하고 등록되어 있지 않은 경우
                   -> 디바이스 등록
             */
            if(isResisted || !deviceRegistMode)
            {
                requestUpdate();
            }
            else{
                var intent = Intent(this.activity, DeviceRegistActivity::class.java);
                startActivityForResult(intent,deviceRegistRequestCode);
            }
        }

        // Registered on every path through this method, including the one that starts device
        // registration.
        try {
            // 네트워크 상태(WIFI <-> 3G)가 바뀌는 이벤트를 받기 위해 receiver 등록
            connectivityReceiver = ConnectivityReceiver(activity)

            connectivityReceiver!!.setOnChangeNetworkStatusListener(networkStatusListener)
            activity?.registerReceiver(connectivityReceiver, IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION))

        } catch (e: Exception) {
            ExceptionLogger.logException(TAG, e)
        }

        CrashHandler.removeCrashLogFiles(30)
    }

    /**
     * Generates a key pair on the shared CryptoManager and writes its public part as lower-case
     * hex without a prefix: req_md holds the modulus and req_ep the public exponent. For example,
     * an exponent of 65537 becomes 10001. An exception is logged and leaves jsonObject without one
     * or both keys.
     */
    fun addRsaKeyPair(jsonObject: JSONObject) {
        try {
            // RSA key pair 생성
            val cm = CryptoManager.getInstance()
            cm.generateRSAKeyPair(1024)
            val publicKey = cm.getPublicKey()

            val keyFactory = KeyFactory.getInstance("RSA")

            // getKeySpec throws InvalidKeySpecException when the key cannot be expressed as an
            // RSAPublicKeySpec.
            val rsaPubKeySpec = keyFactory.getKeySpec(publicKey, RSAPublicKeySpec::class.java)
            var modulus = rsaPubKeySpec.modulus.toString(16)
            var publicExponent = rsaPubKeySpec.publicExponent.toString(16)

            jsonObject.put("req_md", modulus)
            jsonObject.put("req_ep", publicExponent)
        } catch (exception: NoSuchAlgorithmException) {
            ExceptionLogger.logException(TAG, exception)
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        } catch (e: InvalidKeySpecException) {
            ExceptionLogger.logException(TAG, e)
        }

    }

    /**
     * Runs whenever a popup closes. The flag is cleared before requestNotice, so the notice
     * request runs once, after the permission popup, and not again after the notice popup that
     * follows.
     */
    override fun closePopupview(callback: String, data: JSONObject) {
        super.closePopupview(callback, data)

        if (pendingPermissionNotice) {
            pendingPermissionNotice = false
            requestNotice()
        }
    }

    /**
     * Hides the loading overlay at once and reloads the config. It then opens notice.html at 90
     * percent of the computed popup width and height, passing noticeInfo together with any imgName
     * values that showNotification added. The two popup flags are set after the popup is
     * requested.
     */
    fun showNoticePopup() {
        if (loadingView != null && loadingView!!.visibility == View.VISIBLE) {
            loadingView!!.visibility = View.GONE
        }

        AppConfigReader.LoadAppConfig(activity, "LEMP/config/app.config")
        showPopupview("LEMP/notice/html/notice.html", computePopupSize("width", 90), computePopupSize("height", 90), noticeInfo)

        popupBackAction = true
        popupWebView.isNoticeWebView = true

    }

    /**
     * 공지 이미지 중 로컬에 없는 파일을 다운로드하고, 각 공지에 이미지 파일명을 넣은 뒤 공지 팝업을 띄운다.
     */
    fun showNotification() {
        // getJSONArray throws when list is missing. The exception goes up to onNoticeResponse,
        // whose catch falls back to loadAppconfig.
        val listArray = noticeInfo.getJSONArray("list")
        Logger.d(TAG, "공지사항, showNotification() 진입, listArray = $listArray")
        val downloadList = ArrayList<JSONObject>()
        val instance = LPCManager.getInstance()
        val contentsMode = instance.setting.contentsMode
        var pathType = "internal"
        // Maps the contents mode to a FileUtil path type: 2 is assets, 3 is web, 4 is external,
        // and anything else is internal.
        when (contentsMode) {
            "2" -> pathType = "assets"
            "3" -> pathType = "web"
            "4" -> pathType = "external"
        }

        try {
            for (i in 0 until listArray.length()) {
                val item = listArray.getJSONObject(i)
                // An item without imgType counts as UPLOAD, and one without contentType counts as
                // the text type T, which the check below skips.
                val imgUrl = if (item.has("imgUrl")) item.getString("imgUrl") else ""
                val imgUpdateDate = if (item.has("imgUpdateDate")) item.getString("imgUpdateDate") else ""
                val imgType = if (item.has("imgType")) item.getString("imgType") else "UPLOAD"
                val contentType = if (item.has("contentType")) item.getString("contentType") else "T"
                if (imgUrl != null && imgUrl.length > 0 && imgType == "UPLOAD" && contentType != "T") {
                    val imageInfo = JSONObject()
                    imageInfo.put("imgUrl", imgUrl)
                    imageInfo.put("imgUpdateDate", imgUpdateDate)
                    // getString throws when noticeId is absent. The catch below then stops the
                    // loop and keeps the items collected so far.
                    imageInfo.put("noticeId", item.getString("noticeId"))
                    // Modes 2 and 3 never queue images, so downloads and old-file cleanup happen
                    // only for internal and external contents.
                    if (contentsMode != "2" && contentsMode != "3") {
                        downloadList.add(imageInfo)
                    }
                }
            }
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
            Logger.d(TAG, "공지사항, showNotification(), JSONException 발생 error_text = " + e.message)
        }

        // With nothing to download, the notice list is left untouched and the popup opens
        // directly.
        if (downloadList.size > 0) {
            try {
                val jsonObject = JSONObject()
                val param = JSONObject()
                val progress = JSONObject()
                progress.put("provider", "native")
                progress.put("title", "다운중..")
                progress.put("message", "공지이미지가 다운중입니다.")
                val uriList = JSONArray()
                val size = downloadList.size
                // org.json returns the same array object that listArray holds, so the imgName puts
                // below change noticeInfo in place.
                val noticeList = noticeInfo.getJSONArray("list")
                val noticeCount = noticeList.length()
                val imageNameList = JSONArray()
                for (i in 0 until size) {
                    val imageInfo = downloadList[i]
                    val imgUrl = imageInfo.getString("imgUrl")
                    val imgUpdateDate = imageInfo.getString("imgUpdateDate")
                    val noticeId = imageInfo.getString("noticeId")
                    // Keeps the part before the first ampersand as the download URI and takes the
                    // extension from its last dot. Example: imgUrl a/b/pic.png&v=2 with noticeId
                    // N1 and imgUpdateDate 7 gives uri a/b/pic.png, ext .png and targetPath
                    // contents/LEMP/notice/download/N1_7.png. In mode 4 the external resource root
                    // is put in front of that path.
                    val uri = imgUrl.split(Regex("&")).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    val ext = uri.substring(uri.lastIndexOf("."), uri.length)
                    val rootPath = if (contentsMode == "4") ImageUtil.EXTERNAL_RESOURCE_URL + "/" else ""
                    val targetPath = rootPath + "contents/LEMP/notice/download/" + noticeId + "_" + imgUpdateDate + ext
                    val absolutePath = FileUtil.getAbsolutePath(pathType, targetPath)
                    val downloadDirPath = FileUtil.getAbsolutePath(pathType, rootPath + "contents/LEMP/notice/download")
                    // Canonical paths are compared, so a noticeId or date that resolves outside
                    // the download folder drops the item. That notice then gets no image entry
                    // below.
                    if (!isInsideDirectory(downloadDirPath, absolutePath)) {
                        Logger.d(TAG, "공지사항 이미지, $targetPath 경로가 공지 다운로드 폴더 밖에 있어 건너뜁니다.")
                        continue
                    }
                    // An existing file for the same id and date is reused without downloading.
                    // Otherwise the file is queued with overwrite on.
                    if (!FileUtil.fileExist(absolutePath)) {
                        Logger.d(TAG, "공지사항 이미지, $targetPath 파일은 존재 하지 않습니다, 다운로드 항목에 추가 합니다.")
                        val downloadItem = JSONObject()
                        downloadItem.put("uri", uri)
                        downloadItem.put("file_id", 0)
                        downloadItem.put("overwrite", true)
                        downloadItem.put("target_path", targetPath)
                        downloadItem.put("target_path_type", pathType)
                        uriList.put(downloadItem)

                        // 같은 공지의 이전 날짜 이미지 파일은 삭제
                        val directoryPath = absolutePath.substring(0, absolutePath.lastIndexOf("/"))
                        val directoryInfo = FileUtil.getDirectoryInfo(directoryPath).getJSONArray("directory_info")
                        for (j in 0 until directoryInfo.length()) {
                            val fileInfo = directoryInfo.getJSONObject(j)
                            val filePath = fileInfo.getString("file_path")
                            if (!fileInfo.getBoolean("is_directory")) {
                                val fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length)
                                val nameParts = fileName.split(Regex("_")).dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (nameParts[0] == noticeId) {
                                    val datePart = nameParts[1]
                                    val savedDate = datePart.substring(0, datePart.lastIndexOf("."))
                                    if (savedDate.toLong() < imgUpdateDate.toLong()) {
                                        val file = File(filePath)
                                        if (file.exists()) {
                                            FileUtil.delete(file)
                                            Logger.d(TAG, "공지사항 이미지, 이전 버전을 삭제합니다. deleted file path = $filePath")
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.d(TAG, "공지사항 이미지, $targetPath, 파일은 이미 존재 합니다.")
                    }
                    // Records id, date and extension for every kept image, whether it is
                    // downloaded now or already on disk.
                    val imageName = JSONObject()
                    imageName.put("noticeId", noticeId)
                    imageName.put("imageFileName", imgUpdateDate)
                    imageName.put("ext", ext)
                    imageNameList.put(imageName)
                }
                // Writes imgName into every notice. A notice with a kept image gets id_date.ext,
                // and if there are several matches the last one wins. All other notices, text
                // notices included, get an empty string.
                for (i in 0 until noticeCount) {
                    val notice = noticeList.getJSONObject(i)
                    val noticeId = notice.getString("noticeId")
                    var imgName = ""
                    for (j in 0 until imageNameList.length()) {
                        val imageName = imageNameList.getJSONObject(j)
                        val imageNoticeId = imageName.getString("noticeId")
                        if (imageNoticeId == noticeId) {
                            imgName = imageNoticeId + "_" + imageName.getString("imageFileName") + imageName.getString("ext")
                        }
                    }
                    notice.put("imgName", imgName)
                    noticeList.put(i, notice)
                }
                noticeInfo.put("list", noticeList)
                // In this case the popup opens only after the DOWNLOAD plugin reports back,
                // through onDownloadResponse.
                if (uriList.length() > 0) {
                    Logger.d(TAG, "공지사항, 다운받을 이미지 파일이 존재합니다. 이미지를 다운로드 합니다. uri list = $uriList")
                    param.put("callback", "callback")
                    param.put("type", "full_list")
                    param.put("progress", progress)
                    param.put("uri_list", uriList)
                    jsonObject.put("param", param)
                    instance.executeInterfaceFromID("DOWNLOAD", jsonObject, CompleteListener { type, callback, result -> onDownloadResponse(this, type, callback, result) })
                } else {
                    Logger.d(TAG, "공지사항, 다운받을 이미지 파일이 존재하지 않습니다.")
                    showNoticePopup()
                }
            } catch (e: JSONException) {
                ExceptionLogger.logException(TAG, e)
            }
        } else {
            showNoticePopup()
        }
    }

    /**
     * Returns true only for a path strictly below baseDir, after both paths are made canonical,
     * which resolves .. segments and symbolic links. The directory itself and a sibling such as
     * download2 do not count, and an IOException counts as outside.
     */
    private fun isInsideDirectory(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalPath
            val target = File(path).canonicalPath
            target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Shows the permission.html popup only while the shown flag is not set, and only in contents
     * mode 1 when that file exists under the internal contents. In every other case it clears
     * pendingPermissionNotice and returns, and the caller then requests notices directly. After a
     * successful request it marks the preference and sets pendingPermissionNotice, so
     * closePopupview later runs requestNotice.
     */
    fun showPermissionNotice() {
        // getPrefValue defaults to the string false, and parseBoolean also returns false for null,
        // so a missing preference or a missing activity both mean not yet shown.
        val setPermissionHtml = java.lang.Boolean.parseBoolean(getPrefValue(shownPopupKey))
        Logger.d("Permission", "showPermissionNotice alreadyShown = $setPermissionHtml")
        if (setPermissionHtml) {
            pendingPermissionNotice = false
            return
        }
        val instance = LPCManager.getInstance()
        val contentsMode = instance.setting.contentsMode
        var isFileExist = false
        when (contentsMode) {
            "1" -> isFileExist = FileUtil.fileExist(FileUtil.getAbsolutePath("internal", "contents/" + "LEMP/notice/html/permission.html"))

            "2" -> {
                isFileExist = false
            }
            "3" ->
                isFileExist = false
            "4" ->
                isFileExist = false
        }

        Logger.d("Permission", "showPermissionNotice , isFileExist = $isFileExist")
        if (!isFileExist) {
            pendingPermissionNotice = false
            return
        }
        try {
            if (loadingView != null && loadingView!!.visibility == View.VISIBLE) {
                loadingView!!.visibility = View.GONE
            }

            val jsonObject = JSONObject()
            val param = JSONObject()
            jsonObject.put("param", param)
            jsonObject.put("id", "SHOW_POPUP_VIEW")
            val bodyObject = JSONObject()
            bodyObject.put("_sType", "popup")
            param.put("target_page", "LEMP/notice/html/permission.html")
            param.put("hardware_accelator", true)
            param.put("height_percent", 90)
            param.put("width_percent", 90)
            param.put("message", bodyObject)

            instance.executeInterfaceFromID("SHOW_POPUP_VIEW", jsonObject) { type, callback, result -> onPermissionPopupResponse(type, callback, result) }
            // The preference is written when the popup is requested, not when it closes. The page
            // is therefore not offered again, even if the app stops before the popup closes.
            putPrefValue(shownPopupKey, "true")
            pendingPermissionNotice = true
            Logger.d("Permission", "showPermissionNotice show popup")
        } catch (e: JSONException) {
            pendingPermissionNotice = false
            Logger.e("Permission", "showPermissionNotice JSONException = $e")
        }
    }

    /**
     * 팝업 열때 해당 함수 호출시 dp 처리를 할 수 있도록 구현.
     *
     * @param type    width, height
     * @param percent 0~100
     * @return 픽셀 값
     */
    private fun computePopupSize(type: String, percent: Int): Int {
        // Needs an attached activity: without one, the density line throws a NullPointerException.
        val config = activity?.resources?.configuration
        val outMetrics = DisplayMetrics()

        activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        val density = activity?.resources?.displayMetrics?.density!!
        // heightT reserves 25 density-independent pixels, rounded up, which is 75 px at density 3.
        // Example in portrait at 1080 by 2340 px and 90 percent: width is 972 and height is (2340
        // - 75) * 90 / 100 = 2038, because integer division drops the fraction.
        val heightT = ceil(25f * density).toInt()
        var width = 0
        var height = 0

        // In landscape the reserved strip is taken from heightPixels and the axes are swapped. At
        // 2340 by 1080 px, width starts as 1080 - 75 = 1005 and height as 2340 before the percent
        // is applied.
        if (config?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = outMetrics.widthPixels
            height = outMetrics.heightPixels - heightT
        } else {
            width = outMetrics.heightPixels - heightT
            height = outMetrics.widthPixels
        }

        // Any type other than width or height returns 0.
        return when (type) {
            "width" -> width * percent / 100
            "height" -> height * percent / 100
            else -> 0
        }
    }


    /**
     * Posts a non-cancelable alert to the UI thread, so callers on other threads can use it. OK
     * calls terminate and then dismisses the dialog. The rooted check passes an empty title.
     */
    fun showAlert(message: String, title: String) {

        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                val alertDialogBuilder = AlertDialog.Builder(activity).setTitle(title).setMessage(message)

                alertDialogBuilder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        terminate()
                        dialogInterface.dismiss()
                    }
                }).setCancelable(false).create().show()
            }
        })
    }

    /**
     * Handles the UPDATE plugin result. A false result shows error_text and stops, unless offline
     * mode is on; in that case the integrity check runs with an empty object, which gives type
     * check or new. A response without a result key goes on to checkForcedUpdate when it has a
     * body. When result is present and true, this method takes no further step.
     */
    inner class UpdateResultListener : CompleteListener {
        override fun resultCallback(type: String, callback: String, result: JSONObject) {
            Logger.d(TAG, "[RESPONSE] updateCallback, resultCallback(), result = $result")

            try {
                val offlineMode = SettingModel.getModel(activity).offlineMode
                var errorText = ""
                if (result.has("result")) {
                    if (!result.getBoolean("result")) {
                        // getString throws when error_text is missing. The catch below logs the
                        // exception, and startup stops there.
                        errorText = result.getString("error_text")

                        if (!offlineMode) showAlert(errorText, "에러")
                        else checkContentsIntegrity(JSONObject())

                        Logger.d(TAG, "offline mode $offlineMode")
                        Logger.d(TAG, "error_text : $errorText")
                        return
                    }
                } else {
                    Logger.d(TAG, "updateCallback 정상 수행")
                    if (result.has("body")) {
                        val bodyObj = result.getJSONObject("body")
                        // The whole response is passed on, so checkContentsIntegrity can read
                        // isMajorUpdated and update_type from it.
                        checkForcedUpdate(bodyObj, result)
                    }
                }
            } catch (exception: Exception) {
                ExceptionLogger.logException(TAG, exception)
            }

            return
        }
    }

    /**
     * With b2c_flag true and a non-empty store_url, a non-cancelable dialog sends the user to the
     * store and finishes the activity. Every other case goes on to the content integrity check. A
     * missing store_url throws JSONException, which UpdateResultListener catches and logs.
     */
    fun checkForcedUpdate(bodyObj: JSONObject, contentsInfo: JSONObject) {
        Logger.d(TAG, "강제 업데이트 체크")
        // 강제업데이트
        if (bodyObj.has("b2c_flag")) {
            val b2c = bodyObj.getBoolean("b2c_flag")
            if (b2c) {
                val storeUrl = bodyObj.getString("store_url")
                if (storeUrl.length > 0) {
                    AlertDialog.Builder(activity).setMessage(StringResIds.forceUpdateMessage).setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            openStoreUrl(storeUrl, this@HomeFragment, dialogInterface, i)
                        }
                    }).setCancelable(false).create().show()
                } else {
                    checkContentsIntegrity(contentsInfo)
                }
            } else {
                checkContentsIntegrity(contentsInfo)
            }
        } else {
            checkContentsIntegrity(contentsInfo)
        }
    }

    /**
     * Opens the store link with ACTION_VIEW and then finishes the host activity. The startup chain
     * does not continue from here, and i is not read.
     */
    private fun openStoreUrl(storeUrl: String, fragment: HomeFragment, dialogInterface: DialogInterface, i: Int) {
        val uri = Uri.parse(storeUrl)
        fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
        val activity = fragment.activity
        activity?.finish()
    }

    fun checkContentsIntegrity(result: JSONObject) {
        Logger.d(TAG, "컨텐츠 위변조 체크 시작.")
        /*
         * 업데이트 결과에 따라 위변조 체크 type을 결정한다.
         * 중요버전 업데이트이면 new, minor 업데이트이면 update, 그 외에는 check.
         * Integrity 테이블이 없으면 new로 요청한다.
         */
        var type = "check"
        var isMajorUpdated = false

        try {
            if (result.has("isMajorUpdated")) {
                isMajorUpdated = result.getBoolean("isMajorUpdated")
                if (isMajorUpdated) {
                    type = "new"
                }
            }
            if (result.has("update_type") && result.getString("update_type") == "minor" && !isMajorUpdated) {
                type = "update"
            }
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }

        val param = JSONObject()

        try {

            // Without an Integrity table, or when the contentsList database cannot be opened, the
            // type becomes new whatever the update result said. Example: update_type minor, with
            // isMajorUpdated absent and the table present, gives update; the same input without
            // the table gives new.
            if (SqliteInterface.getInstance().openDatabase("contentsList")) {
                var cursor = SqliteInterface.getInstance().databaseHandle.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'Integrity'", null)
                var existTbl = false
                Logger.d(TAG, "select DISTINCT tbl_name from sqlite_master where tbl_name = 'Integrity'")

                if (cursor.getCount() > 0) {
                    cursor.close()
                    existTbl = true
                }

                cursor.close()

                if (existTbl) {
                    Logger.d(TAG, "컨텐츠 위변조 체크, 기존 table 정보가 있습니다.")
                    param.put("type", type)
                } else {
                    Logger.d(TAG, "컨텐츠 위변조 체크, 기존 table 정보가 없습니다.")
                    param.put("type", "new")
                }
            } else {
                param.put("type", "new")
            }

        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }

        try {
            Logger.d(TAG, "컨텐츠 위변조 체크, 시작.")
            val instance = LPCManager.getInstance()
            val jsonObject1 = JSONObject()
            jsonObject1.put("id", "CHECK_CONTENTS_INTEGRITY")
            jsonObject1.put("param", param)
            // On a true result the response handler continues on the UI thread. On a false result
            // it shows the tampered alert.
            instance.executeInterfaceFromID("CHECK_CONTENTS_INTEGRITY", jsonObject1, CompleteListener { type, callback, result ->
                onIntegrityCheckResponse(this, type, callback, result)
            })
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }

    }

    /**
     * Sends an empty request to the UPDATE plugin after setting this fragment and its web view on
     * the manager. UpdateResultListener handles the result. Called from proceedAfterChecks and
     * after a successful device registration.
     */
    private fun requestUpdate() {
        try {
            var jsonObject = JSONObject()
            var instance = LPCManager.getInstance()
            instance.setFragment(this)

            instance.setFWebView(fWebView)
            instance.executeInterfaceFromID("UPDATE", jsonObject, UpdateResultListener())
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }

    }


    /**
     * Requests notices with trcode ZZ0007, with the setting's appKey in the body; onNoticeResponse
     * then chooses between the notice popup and loadAppconfig. The manager's web view is cleared
     * first. If building or sending the request throws, loadAppconfig runs, so startup still
     * reaches its last step.
     */
    fun requestNotice() {
        val instance = LPCManager.getInstance()
        instance.setFragment(this)
        instance.setFWebView(null)

        try {
            Logger.d(TAG, "공지사항, 공지사항 전문 통신 (ZZ0007) 시작.")
            val jsonObject = JSONObject()
            val param = JSONObject()
            val message = JsonUtil.addRequestBody(JsonUtil.addRequestHeader(null, "ZZ0007", ""), "appKey", instance.setting.appKey)

            // 공지사항 전문을 수행.
            param.put("message", message)
            param.put("trcode", "ZZ0007")
            param.put("read_timeout", 10000)
            param.put("progress", true)
            jsonObject.put("param", param)
            instance.executeInterfaceFromID("RELOAD_WEB", jsonObject, CompleteListener { type, callback, result -> onNoticeResponse(this, type, callback, result) })
        } catch (e: Exception) {
            ExceptionLogger.logException(TAG, e)
            Logger.d(TAG, "공지사항, response::fail::$e")
            loadAppconfig()
        }

    }

    /**
     * Reads from the same private preference file as the agree flag. Returns null when there is no
     * activity.
     */
    private fun getPrefValue(key: String): String? {
        val pref = activity?.getSharedPreferences(permissionPrefName, Context.MODE_PRIVATE)
        return pref?.getString(key, "false")
    }

    /**
     * commit writes synchronously, unlike the apply used in onPermissionAgreed. Nothing is written
     * when there is no activity.
     */
    private fun putPrefValue(key: String, value: String) {
        val pref = activity?.getSharedPreferences(permissionPrefName, Context.MODE_PRIVATE)
        val editor = pref?.edit()
        editor?.putString(key, value)
        editor?.commit()
    }

    /**
     * Reloads the config and calls the APP_HASH_CHECK plugin. On success, onAppHashResponse
     * continues with proceedAfterChecks. Called from onKeySharingResponse once a res_msg has
     * arrived.
     */
    fun requestAppHashCheck() {
        val instance = LPCManager.getInstance()

        instance.setFragment(this)

        instance.setFWebView(null)

        AppConfigReader.LoadAppConfig(activity, "LEMP/config/app.config")

        try {
            Logger.d(TAG, "앱위변조 체크, 앱위변조 체크 전문 통신 (ZZ0008) 시작.")

            var jsonObject = JSONObject()
            var param = JSONObject()
            param.put("callback", "")
            jsonObject.put("id", "APP_HASH_CHECK")
            jsonObject.put("param", param)

            instance.executeInterfaceFromID("APP_HASH_CHECK", jsonObject, CompleteListener { type, callback, result -> onAppHashResponse(this, type, callback, result) })
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }

    }

    /**
     * Stores permissionAgree as the string true with apply, so the next onCreateContents skips the
     * dialog. It then requests the permissions and dismisses the dialog. i is not read.
     */
    private fun onPermissionAgreed(pref: SharedPreferences?, fragment: HomeFragment, dialogInterface: DialogInterface, i: Int) {
        val editor = pref?.edit()
        editor?.putString("permissionAgree", "true")
        editor?.apply()
        fragment.requestRequiredPermissions(fragment.requiredPermissions)
        dialogInterface.dismiss()
    }

    /**
     * Asks only for the permissions PermissionUtil2 reports as denied, under
     * permissionRequestCode. When none are denied, checkRooting runs at once; otherwise it runs
     * from onRequestPermissionsResult.
     */
    private fun requestRequiredPermissions(permissionList: Array<String>) {
        val deniedPermissions = PermissionUtil2.getDeniedPermissions(context, *permissionList)
        if (deniedPermissions.size > 0) {
            requestPermissions(deniedPermissions.toTypedArray(), permissionRequestCode)
        } else {
            checkRooting()
        }
    }

    /**
     * A true result continues on the UI thread, where the permission popup may be shown. A false
     * result shows the tampered alert. A missing result key stops startup with no message.
     */
    private fun onIntegrityCheckResponse(fragment: HomeFragment, type: String?, callback: String?, result: JSONObject) {
        Logger.d(TAG, "[RESPONSE] 컨텐츠 위변조 체크, resultCallback(), result = $result")
        try {
            var integrityCheckResult = false
            if (result.has("result")) {
                integrityCheckResult = result.getBoolean("result")
                if (integrityCheckResult) {
                    fragment.activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            fragment.continueAfterIntegrity(fragment)
                        }
                    })
                } else {
                    fragment.showAlert(fragment.tamperedMessage, "ERROR")
                }
            }
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }
    }

    /**
     * Runs on the UI thread, posted from onIntegrityCheckResponse.
     */
    private fun continueAfterIntegrity(fragment: HomeFragment) {
        fragment.showPermissionNotice()
        // a shown permission notice requests the notices when it closes (closePopupview)
        if (!fragment.pendingPermissionNotice) fragment.requestNotice()
    }

    /**
     * Checks header.result first. A missing key or a false value shows an error alert, using
     * error_text when it is present. On success it replaces the server public key when res_md and
     * res_ep are both given; when res_msg is present, it decrypts it into the AES key and starts
     * the app hash check. A response with no header, no body or no res_msg ends the chain with no
     * message.
     */
    private fun onKeySharingResponse(fragment: HomeFragment, type: String?, callback: String?, result: JSONObject) {
        Logger.d(TAG, "[RESPONSE] doKeySharing, resultCallback() , result = $result")

        try {
            var resMd =""
            var resEp=""
            if (result.has("header")) {
                val resHeader = result.getJSONObject("header")
                if (!resHeader.has("result")) {
                    fragment.showAlert("앱 위변조 검증을 실패했습니다", "ERROR")
                } else {
                    if (!resHeader.getBoolean("result")) {
                        if (resHeader.has("error_text")) {
                            val errorText = resHeader.getString("error_text")
                            fragment.showAlert(errorText, "ERROR")
                        } else {
                            fragment.showAlert("앱 위변조 검증을 실패했습니다", "ERROR")
                        }
                    } else {
                        if (result.has("body")) {
                            val resBody = result.getJSONObject("body")

                            // 전문 응답에서 서버에서 RSA plain text로 전달된 modulus, publicexponent 값으로
                            // 서버 public key 정보를 갱신 한다.

                            if (resBody.has("res_md") && resBody.has("res_ep")) {
                                resMd = resBody.getString("res_md")
                                resEp = resBody.getString("res_ep")

                                try {
                                    // A bad key spec or algorithm is only logged. The previous
                                    // server key stays in place, and the AES key step below still
                                    // runs.
                                    val serverPubKey = CryptoManager.reloadRSAPublicKey(resMd, resEp)
                                    CryptoManager.getInstance().setServerPublicKey(serverPubKey)

                                } catch (e: InvalidKeySpecException) {
                                    Logger.e(TAG, "doKeySharing exception e0 " + e.message)
                                } catch (e: NoSuchAlgorithmException) {
                                    Logger.e(TAG, "doKeySharing exception e1 " + e.message)
                                }
                            }


                            if (resBody.has("res_msg")) {
                                //AES 키 복호화 처리
                                val encAesKey = resBody.getString("res_msg")
                                fragment.decryptAesKey(encAesKey)

                                //앱위변조 검증 호출
                                fragment.requestAppHashCheck()
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Logger.e(TAG, "doKeySharing exception1 " + e.message)
        }
    }

    /**
     * A true result continues with proceedAfterChecks. A false result shows an alert with
     * error_text appended to the failure message; if error_text is missing, getString throws and
     * the catch only logs it. A null result, or one without a result key, does nothing.
     */
    private fun onAppHashResponse(fragment: HomeFragment, type: String?, callback: String?, result: JSONObject?) {
        Logger.d(TAG, "[RESPONSE] AppHashCheckPlugin, resultCallback() , result = " + result?.toString())
        try {
            if (result != null && result.has("result")) {
                if (result.getBoolean("result")) {
                    fragment.proceedAfterChecks()

                } else {
                    fragment.showAlert("앱 위변조 검증을 실패했습니다" + result.getString("error_text"), "ERROR")
                }
            }
        } catch (e: JSONException) {
            ExceptionLogger.logException(TAG, e)
        }
    }

    /**
     * When header.result is true and there is a body, stores the body as noticeInfo and checks
     * each notice against the skip periods saved under AppShareArea in FStorage, keyed by
     * noticeId. An empty list, a header without result, a missing header or any exception calls
     * loadAppconfig instead. A false header result, or a body without list, calls neither
     * showNotification nor loadAppconfig.
     */
    private fun onNoticeResponse(fragment: HomeFragment, type: String?, callback: String?, result: JSONObject) {
        try {
            if (result.has("header")) {
                val resHeader = result.getJSONObject("header")
                if (resHeader.has("result")) {
                    if (resHeader.getBoolean("result") && result.has("body")) {
                        val resBody = result.getJSONObject("body")
                        fragment.noticeInfo = resBody

                        if (resBody.has("list")) {
                            val listArray = resBody.getJSONArray("list")
                            if (listArray != null) {
                                val listCount = listArray.length()
                                if (listCount > 0) {
                                    // A missing AppShareArea value gives an empty object, so no
                                    // notice is skipped.
                                    val appShareAreaData = LPCManager.getInstance().getFStorage().getString("AppShareArea", "{}")
                                    val jsonObject = JSONObject(appShareAreaData)
                                    Logger.d(TAG, "### FStorage, AppShareArea data = $appShareAreaData")
                                    // The first notice outside its skip period triggers
                                    // showNotification for the whole list, skipped notices
                                    // included, and the method returns. Example: with notices A
                                    // and B, where only A has an entry covering today, the loop
                                    // passes over A and calls showNotification once at B. If every
                                    // notice is skipped, loadAppconfig runs after the loop.
                                    for (i in 0 until listCount) {
                                        val item = listArray.getJSONObject(i)
                                        val noticeId = item.getString("noticeId")
                                        // toDay is read from the stored body on every pass. A
                                        // missing or non-numeric value throws, and the catch below
                                        // falls back to loadAppconfig.
                                        val today = fragment.noticeInfo.getString("toDay").toLong()
                                        if (jsonObject.has(noticeId)) {
                                            Logger.d(TAG, "$noticeId notice Id와 일치하는 noticeId 있음")
                                            val data = jsonObject.getJSONObject(noticeId)
                                            if (fragment.isWithinSkipPeriod(data, today)) {
                                                continue
                                            }
                                            Logger.d(TAG, "$noticeId notice Id는 skip date 구간에 포함 되지 않음")
                                        } else {
                                            Logger.d(TAG, "$noticeId notice Id와 일치하는 noticeId 없음")
                                        }

                                        // 공지사항 팝업을 보여 줌.
                                        fragment.showNotification()
                                        return
                                    }

                                    // 모든 아이템에 대해 숨김 처리 일 경우
                                    fragment.loadAppconfig()
                                } else {
                                    fragment.loadAppconfig()
                                }
                            }
                        }
                    }
                } else {
                    fragment.loadAppconfig()
                }
            } else {
                fragment.loadAppconfig()
            }
        } catch (e: Exception) {
            fragment.loadAppconfig()
            ExceptionLogger.logException(TAG, e)
        }
    }

    /**
     * Passes the plugin result on as an onnetworkstatechange event named network, but only when
     * the result carries a type.
     */
    private fun onNetworkStateResponse(instance: LPCManager, type: String?, callback: String?, result: JSONObject) {
        Logger.d(TAG, "[RESPONSE] CheckNetworkStatePlugin, resultCallback() , result = $result")
        if (result.has("type")) {
            instance.sendEvent("onnetworkstatechange", "network", result)
        }
    }

    private fun onLeftMenuResponse(type: String?, callback: String?, result: JSONObject?) {

    }

    private fun onRightMenuResponse(type: String?, callback: String?, result: JSONObject?) {

    }


    /**
     * Opens the notice popup on the UI thread whatever the download result was, so a failed
     * download still shows the notices. The imgName values were already set in showNotification.
     */
    private fun onDownloadResponse(fragment: HomeFragment, type: String?, callback: String?, result: JSONObject?) {
        fragment.activity?.runOnUiThread(object : Runnable {
            override fun run() {
                runShowNoticePopup(fragment)
            }
        })
    }

    private fun runShowNoticePopup(fragment: HomeFragment) {
        fragment.showNoticePopup()
    }

    /**
     * Only logs. The flow after the permission popup continues in closePopupview.
     */
    private fun onPermissionPopupResponse(type: String?, callback: String?, result: JSONObject?) {
        Logger.d("Permission", "show web")
    }
}
