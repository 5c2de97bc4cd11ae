/*
 * Holds the app's global configuration defaults and fixed JSON and extra key names, and builds
 * server base URLs. The URL helpers read host, port, context and SSL flags from the LPCManager
 * singleton's settings each time they are called, so they reflect whatever those settings hold at
 * that moment; only getDownloadPrefixURL reads a field of this class instead. The public static
 * non-final fields can be reassigned by any code, so their values here are only starting values.
 */
package com.bralavio.lemp.core.def;

import android.graphics.Color;

import com.bralavio.lemp.core.manager.LPCManager;

public class Def {

    // debug configurations
    public static int CONFIG_VERSION = 1;
    public static int LOG_LEVEL = 7;

    /**
     * IS_SSL is not read by getPrefixURL or getUploadRootURL, which take the SSL flag from the
     * settings; IS_SSL_DOWNLOAD alone drives getDownloadPrefixURL.
     */
    public static boolean IS_SSL = false;
    public static boolean IS_SSL_DOWNLOAD = false;

    // Default Server path
    public static String SERVER_IP = "";
    public static String SERVER_PORT = "";
    public static String SERVER_CONTEXT = "";

    // 컨텐츠 다운로드 위치
    public static String DOWNLOAD_URL_IP = "";
    public static String DOWNLOAD_URL_PORT = "";
    public static String DOWNLOAD_URL_DIR = "";

    // 업데이트 위치
    public static String CONTENT_UPGRADE_URI = "download/update";

    // 업데이트 서버
    public static boolean UPDATE_URL_SSL = false;
    public static String UPDATE_URL_IP = "";
    public static String UPDATE_URL_PORT = "";
    public static String UPDATE_URL_DIR = "";


    // 컨텐츠 사용방법 지정
    public static int CONTENTS_MODE = 1;

    // 설치후 이름
    public static String INSTALL_APP_NAME = "_download.apk";
    public static String ROOT_DOWNLOAD_DIR = "download/";
    public static String ROOT_UPLOAD_DIR = "upload/";

    // resource configurations
    public static boolean IS_RELEASE = false;


    //********************************************************************************
    // static constants
    // * etc
    public static final String INFO_TEXT = "info_text";
    public static final String ERROR_TEXT = "error_text";
    public static final String ERROR_CODE = "error_code";

    public static final int LEMP_VERSION_10000 = 10000;

    // topTitleInformation Color
    public static int topTitleColor_02 = Color.rgb(255, 255, 255);

    // top title font size
    public static int top_DipFontSize = 18;

    // screen information
    public static int screenDensity = 0;

    // Resources contents root
    public static final int MODE_LOCAL = 1;
    /**
     * MODE_LOCAL through MODE_EXTERNAL are 1 to 4, so the CONTENTS_MODE default of 1 equals
     * MODE_LOCAL.
     */
    public static final int MODE_ASSETS = 2;
    public static final int MODE_HTTP = 3;
    public static final int MODE_EXTERNAL = 4;

    /**
     * Both start as null, so anything reading them before they are assigned gets null.
     */
    public static String ACCOUNT_NAME = null;
    public static String ACCOUNT_TYPE = null;

    // trcode source
    public static String TRCODE_LOGIN = "HC0001";

    // string source
    public static final String JSON_HEADER = "header";
    /**
     * These are key strings, so changing a value here changes every key built from it, including
     * spellings such as deparment and company_telphone.
     */
    public static final String JSON_BODY = "body";
    public static final String OS_TYPE = "os_type";
    public static final String OS_TYPE_NAME = "Android";
    public static final String SESSION_ID = "login_session_id";
    public static final String TRCODE = "trcode";
    public static final String RESULT = "result";
    public static final String IS_CRYPTION = "is_cryption";

    public static String LOCALE = "ko";
    public static final String MESSAGE_VERSION = "message_version";
    public static final String APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";

    public static final String CONTACT_COUNT = "contact_count";
    public static final String CONTACT_TOTAL_COUNT = "total_count";
    public static final String CONTACT_CONCURRENT = "concurrent";
    public static final String CONTACT_CONTACT_BOX_ID = "contact_box_id";
    public static final String CONTACT_TITLE = "title";
    public static final String CONTACT_DEPARMENT = "deparment";
    public static final String CONTACT_FULL_NAME = "full_name";
    public static final String CONTACT_MOBILE_NUMBER = "mobile_number";
    public static final String CONTACT_COMPANY_NAME = "company_name";
    public static final String CONTACT_COMPANY_TELEPHONE = "company_telphone";
    public static final String CONTACT_FAX_NUMBER = "fax_number";
    public static final String CONTACT_EMAIL = "email";
    public static final String CONTACT_CONTACT_UID = "contact_uid";

    /**
     * Picks the scheme from the settings' server SSL flag, not from IS_SSL, and returns the bare
     * scheme without "://".
     */
    public static String getPrefixURL() {
        if (LPCManager.getInstance().getSetting().getServerSSL()) {
            return "https";
        } else {
            return "http";
        }
    }

    public static String getMdmServerUrl() {

        String ip = LPCManager.getInstance().getSetting().getMdmIP();
        String port = LPCManager.getInstance().getSetting().getMdmPort();
        String context = LPCManager.getInstance().getSetting().getMdmContext();

        String protocol = LPCManager.getInstance().getSetting().getMdmSSL() ? "https" : "http";


        StringBuilder sb = new StringBuilder();

        sb.append(protocol).append("://");
        sb.append(ip).append(":").append(port).append("/");
        // An empty context adds no segment; context.equals throws NullPointerException if the
        // setting returns null.
        sb.append(context.equals("") ? "" : context + "/");

        return sb.toString();
    }

    /**
     * Unlike getPrefixURL, this reads this class's IS_SSL_DOWNLOAD field, so the result changes
     * only when that field is reassigned.
     */
    public static String getDownloadPrefixURL() {
        if (IS_SSL_DOWNLOAD) {
            return "https";
        } else {
            return "http";
        }
    }

    /**
     * Same shape as getMdmServerUrl but built from the main server settings; the port is appended
     * as-is, so an empty port yields "srv:/".
     */
    public static String getUploadRootURL() {
        StringBuilder sb = new StringBuilder();

        String serverIP = LPCManager.getInstance().getSetting().getServerIP();
        String serverPort = LPCManager.getInstance().getSetting().getServerPort();
        String serverContext = LPCManager.getInstance().getSetting().getServerContext();

        String protocol;
        protocol = LPCManager.getInstance().getSetting().getServerSSL() ? "https" : "http";

        sb.append(protocol).append("://");
        sb.append(serverIP).append(":").append(serverPort).append("/");
        sb.append(serverContext.equals("") ? "" : serverContext + "/");

        return sb.toString();
    }
}
