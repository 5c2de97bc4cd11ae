/*
 * Holds the launcher's shared constants: a log tag, version labels, protocol, server and URL
 * strings, JSON key names for requests and payloads, request command names, service-agreement
 * states, preference names and call-state flags. Every String field is filled in at class
 * initialization by calling StringDecoder.decode, so the first read of any field in this class
 * runs all of those calls in declaration order. Only the numeric fields are compile-time
 * constants. The String fields come from a method call, so they are not inlined into other classes
 * and cannot be used as switch case labels.
 */
package com.pririra.launcher;

import app.glue.StringDecoder;

public final class LauncherConstants {

    /**
     * Tag passed to logging calls. Because it is a decoded value rather than a literal, every
     * reader sees the value produced at class initialization.
     */
    public static final String LOG_TAG = StringDecoder.decode("");

    /**
     * Version labels for the library and the launcher. They are kept as Strings, so any comparison
     * between them is a string comparison rather than a numeric one.
     */
    public final static String LAUNCHER_LIB_VERSION = StringDecoder.decode("");
    public final static String LAUNCHER_VER = StringDecoder.decode("");

    /**
     * Name of the invoke method sent with requests. Its value is fixed once this class
     * initializes.
     */
    public final static String INVOKE_PNS = StringDecoder.decode("");

    /**
     * Payload version labels, one general and one each for the GCM and FCM paths. They are kept as
     * separate fields, so each can change on its own.
     */
    public static final String CURRENT_PAYLOAD_VER = StringDecoder.decode("");

    public static final String CURRENT_GCM_PAYLOAD_VER = StringDecoder.decode("");

    public static final String CURRENT_FCM_PAYLOAD_VER = StringDecoder.decode("");

    /**
     * Launcher version label tied to screen-secure support. Its value is fixed once this class
     * initializes.
     */
    public static final String NO_SUPPORT_SCREEN_SECURE_LAUNCHER_VER = StringDecoder.decode("");

    /**
     * A long literal, so unlike the String fields it is inlined into every class that reads it.
     * After changing it, those classes must be recompiled.
     */
    public static final long SDK_VIBRATE_TIME = 300;

    /**
     * Scheme strings for plain and TLS connections, kept apart from the host names below.
     */
    public static final String SDK_PROTOCOL_HTTP = StringDecoder.decode("");
    public static final String SDK_PROTOCOL_HTTPS = StringDecoder.decode("");

    /**
     * Host strings that are chosen between production and development.
     */
    public static final String SDK_PRODUCTION_SERVER = StringDecoder.decode("");
    public static final String SDK_DEVELOPMENT_SERVER = StringDecoder.decode("");
    /**
     * A separate global development host, distinct from the development host above.
     */
    public static final String FCC_GLOBAL_DEVELOPMENT_SERVER = StringDecoder.decode("");

    /**
     * Production and development hosts kept apart from the main server hosts above.
     */
    public static final String SDK_PRODUCTION_WORK_MANAGER_SERVER = StringDecoder.decode("");
    public static final String SDK_DEVELOPMENT_WORK_MANAGER_SERVER = StringDecoder.decode("");

    /**
     * Endpoint paths for registration, acknowledgement, deletion, global registration, feedback,
     * service agreement and payment. Which host each one is joined with is decided by the caller,
     * not here.
     */
    public static final String SDK_REGISTRATION_URL = StringDecoder.decode("");

    public static final String SDK_ACK_URL = StringDecoder.decode("");

    public static final String SDK_DELETE_URL = StringDecoder.decode("");

    public static final String SDK_GLOBAL_REGISTRATION_URL = StringDecoder.decode("");

    public static final String SDK_FEEDBACK_URL = StringDecoder.decode("");

    public static final String SDK_SERVICE_AGREE_URL = StringDecoder.decode("");

    public static final String SDK_PAY_KEY_URL = StringDecoder.decode("");

    public static final String SDK_PAY_BASE_URL = StringDecoder.decode("");

    /**
     * Sender identifier for the GCM path and two destination strings for validity checks and
     * config updates.
     */
    public static final String SDK_GCM_SENDER_ID = StringDecoder.decode("");
    public static final String SDK_VALID_CHECK_DEST = StringDecoder.decode("");
    public static final String SDK_CONFIG_UPDATE_DEST = StringDecoder.decode("");

    /**
     * Three distinct int states of 0, 1 and 2, not bit flags. Being compile-time constants, they
     * can serve as switch labels, and exactly one of them applies at a time.
     */
    public static final int AGREE40_STATE_CHECKBOX_GONE = 0;
    public static final int AGREE40_STATE_CHECKBOX_VISIBLE_FALSE = 1;
    public static final int AGREE40_STATE_CHECKBOX_VISIBLE_TRUE = 2;

    /**
     * Four agreement state strings: agree, reject, withdraw and none. Code comparing against them
     * should use equals, since the values are built at runtime.
     */
    public static final String SDK_SERVICE_AGREE_STATE_AGREE = StringDecoder.decode("");
    public static final String SDK_SERVICE_AGREE_STATE_REJECT = StringDecoder.decode("");
    public static final String SDK_SERVICE_AGREE_STATE_WITHDRAW = StringDecoder.decode("");
    public static final String SDK_SERVICE_AGREE_STATE_NONE = StringDecoder.decode("");

    /**
     * Name of the service config file read or written by the SDK.
     */
    public static final String SDK_SERVICE_CONFIG_FILE = StringDecoder.decode("");

    /**
     * JSON key naming the request command. Its value is paired with one of the
     * CALLQUEST_REQUEST_COMMAND_* strings below.
     */
    public static final String JSON_KEY_REQUEST_CMD = StringDecoder.decode("");

    /**
     * JSON keys for caller-side fields of a request: called number, platform type and platform
     * version.
     */
    public static final String JSON_KEY_CALLED_MDN = StringDecoder.decode("");
    public static final String JSON_KEY_PALTFORM_TYPE = StringDecoder.decode("");

    public static final String JSON_KEY_PLATFORM_VERSION = StringDecoder.decode("");

    /**
     * Keys for the invoke method, the push token and the launcher id sent at registration.
     */
    public static final String JSON_KEY_INVOKE_METHOD = StringDecoder.decode("");
    public static final String JSON_KEY_PNS_TOKEN = StringDecoder.decode("");
    public static final String JSON_KEY_LAUNCHER_ID = StringDecoder.decode("");

    /**
     * Keys that carry the payload version and launcher version values defined above.
     */
    public static final String JSON_KEY_PAYLOAD_VERSION = StringDecoder.decode("");
    public static final String JSON_KEY_LAUNCHER_VERSION = StringDecoder.decode("");


    /**
     * Keys for client id, service agreement, operator code and the number field.
     */
    public static final String JSON_KEY_CLIENT_ID = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_AGREEMENT = StringDecoder.decode("");
    public static final String JSON_KEY_OPERATOR_CODE = StringDecoder.decode("");
    public static final String JSON_KEY_MNG_NUMBER = StringDecoder.decode("");

    public static final String JSON_KEY_MODEL_NAME = StringDecoder.decode("");

    /**
     * Keys for callee number, URL sequence number and push time in a pushed payload.
     */
    public static final String JSON_KEY_CALLEE_MDN = StringDecoder.decode("");
    public static final String JSON_KEY_URL_SEQ_NO = StringDecoder.decode("");
    public static final String JSON_KEY_PUSH_TIME = StringDecoder.decode("");

    /**
     * Keys for the result fields of a response, plus the trace ids that link one request to the
     * previous one.
     */
    public static final String JSON_KEY_MENT_CODE = StringDecoder.decode("");
    public static final String JSON_KEY_RESULT_CODE = StringDecoder.decode("");
    public static final String JSON_KEY_TRACE_ID = StringDecoder.decode("");

    public static final String JSON_KEY_PREV_TRACE_ID = StringDecoder.decode("");

    /**
     * Keys for the customer name and the signing key.
     */
    public static final String JSON_KEY_CUSTOMER_NAME = StringDecoder.decode("");
    public static final String JSON_KEY_SIGNING_KEY = StringDecoder.decode("");

    /**
     * The service-information container key, followed by the keys read from each service entry:
     * priority, type, call-state check, caller check, timing, web URL, app launch data, caller id,
     * viewer mode, text and class.
     */
    public static final String JSON_KEY_SERVICE_INFORMATIONS = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_EXEC_PRIORITY = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_SERVICE_TYPE = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_CHECK_CALL_STATE = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_CHECK_CALLER = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_CHECK_TIME = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_WAIT_TIME = StringDecoder.decode("");

    public static final String JSON_KEY_SERVICE_INFO_RUN_TIME = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_WEB_URL = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_APP_ID = StringDecoder.decode("");

    public static final String JSON_KEY_SERVICE_INFO_APP_MAIN_ACTIVITY = StringDecoder.decode("");

    public static final String JSON_KEY_SERVICE_INFO_APP_PARAM = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_APP_DOWNLOAD = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_CALLER_ID = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_WEB_VIEWER = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_INFO_TEXT = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_CLASS = StringDecoder.decode("");

    /**
     * Keys describing popup display. Title and message each have a matching attribute key for font
     * type, size and color.
     */
    public static final String JSON_KEY_POPUP_DISP_TYPE = StringDecoder.decode("");
    public static final String JSON_KEY_POPUP_CONFIG = StringDecoder.decode("");

    public static final String JSON_KEY_POPUP_TITLE = StringDecoder.decode("");

    public static final String JSON_KEY_POPUP_MESSAGE = StringDecoder.decode("");

    public static final String JSON_KEY_POPUP_TITLE_ATTRIBUTE = StringDecoder.decode("");
    public static final String JSON_KEY_POPUP_MESSAGE_ATTRIBUTE = StringDecoder.decode("");

    public static final String JSON_KEY_POPUP_FONT_TYPE = StringDecoder.decode("");
    public static final String JSON_KEY_POPUP_FONT_SIZE = StringDecoder.decode("");
    public static final String JSON_KEY_POPUP_FONT_COLOR = StringDecoder.decode("");

    /**
     * Keys for feedback code and data sent back to the server.
     */
    public static final String JSON_KEY_FEEDBACK_CODE = StringDecoder.decode("");
    public static final String JSON_KEY_FEEDBACK_DATA = StringDecoder.decode("");

    /**
     * Response-time and expiration-time keys for a service entry.
     */
    public static final String JSON_KEY_SERVICE_RESPONSE_TIME = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_EXPIRATION_TIME = StringDecoder.decode("");

    /**
     * Keys for the overlay-permission flag and the notification usage and message of a service.
     */
    public static final String JSON_KEY_SYSTEM_ALERT_WINDOW_PERMISSION = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_USE_NOTIFICATION = StringDecoder.decode("");
    public static final String JSON_KEY_SERVICE_NOTIFICATION_MESSAGE = StringDecoder.decode("");

    /**
     * Keys for bound type and extra ordering.
     */
    public static final String JSON_KEY_BOUND_TYPE = StringDecoder.decode("");

    public static final String JSON_KEY_ETC_ORDER = StringDecoder.decode("");

    /**
     * The user-notification container key and its title, message, type, expiry and click-action
     * fields.
     */
    public static final String JSON_KEY_USER_NOTI_INFO = StringDecoder.decode("");
    public static final String JSON_KEY_USER_NOTI_TITLE = StringDecoder.decode("");
    public static final String JSON_KEY_USER_NOTI_MSG = StringDecoder.decode("");
    public static final String JSON_KEY_USER_NOTI_TYPE = StringDecoder.decode("");
    public static final String JSON_KEY_USER_NOTI_EXPIRE = StringDecoder.decode("");
    public static final String JSON_KEY_USER_NOTI_ONCLICK = StringDecoder.decode("");

    /**
     * Encryption type label and the request command values placed under JSON_KEY_REQUEST_CMD.
     * There is one command for each request kind named below.
     */
    public static final String CALLQUEST_ENCRYPTE_TYPE = StringDecoder.decode("");
    public static final String CALLQUEST_REQUEST_COMMAND_REGISTRATION = StringDecoder.decode("");
    public static final String CALLQUEST_REQUEST_COMMAND_ACK = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_SERVICE_INFORMATION = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_DELETE = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_VALID = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_FEEDBACK = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_NFCFEEDBACK = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_PAYLOAD = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_SVCAGREE = StringDecoder.decode("");

    public static final String CALLQUEST_REQUEST_COMMAND_CONFIG = StringDecoder.decode("");

    /**
     * Numbered mapping keys 1 through 29. The shown code distinguishes them only by their number,
     * so callers refer to each one by that number.
     */
    public static final String JSON_KEY_MAPPING_1 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_2 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_3 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_4 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_5 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_6 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_7 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_8 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_9 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_10 = StringDecoder.decode("");

    public static final String JSON_KEY_MAPPING_11 = StringDecoder.decode("");

    public static final String JSON_KEY_MAPPING_12 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_13 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_14 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_15 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_16 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_17 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_18 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_19 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_20 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_21 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_22 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_23 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_24 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_25 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_26 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_27 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_28 = StringDecoder.decode("");
    public static final String JSON_KEY_MAPPING_29 = StringDecoder.decode("");

    /**
     * A second numbered set, SMAPPING 1 through 8, separate from the MAPPING set above.
     */
    public static final String JSON_KEY_SMAPPING_1 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_2 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_3 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_4 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_5 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_6 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_7 = StringDecoder.decode("");
    public static final String JSON_KEY_SMAPPING_8 = StringDecoder.decode("");

    /**
     * Key holding refusal information for a service.
     */
    public static final String JSON_KEY_SERVICE_REFUSAL_INFO = StringDecoder.decode("");

    /**
     * Keys for the agreement version and the AGREE40 type, check type and check time.
     * AGREE_40_VERSION_CODE is the version value they are compared against.
     */
    public static final String JSON_KEY_AGREE_VERSION = StringDecoder.decode("");
    public static final String JSON_KEY_AGREE40_TYPE = StringDecoder.decode("");
    public static final String JSON_KEY_AGREE40_CHECK_TYPE = StringDecoder.decode("");
    public static final String JSON_KEY_AGREE40_CHECK_TIME = StringDecoder.decode("");

    public static final String AGREE_40_VERSION_CODE = StringDecoder.decode("");

    /**
     * Two viewer modes for web services: external browser or embedded WebView.
     */
    public static final String CALLQUEST_SERVICE_WEB_VIEW_TYPE_BROWSER = StringDecoder.decode("");
    public static final String CALLQUEST_SERVICE_WEB_VIEW_TYPE_WEBVIEW = StringDecoder.decode("");

    /**
     * Two service types, application or web. They pair with the app_* or web_* service-info keys.
     */
    public static final String CALLQUEST_SERVICE_TYPE_APPLICATION = StringDecoder.decode("");
    public static final String CALLQUEST_SERVICE_TYPE_WEB = StringDecoder.decode("");

    /**
     * Two service class values read under JSON_KEY_SERVICE_CLASS.
     */
    public static final String CALLQUEST_SERVICE_CLASS_VDL = StringDecoder.decode("");
    public static final String CALLQUEST_SERVICE_CLASS_AGENT_PUSH = StringDecoder.decode("");

    /**
     * Name of a temporary preference store and the keys inside it that hold the config download
     * date and hour and the last connect date.
     */
    public static final String SDK_TEMP_PREFERENCE_NAME = StringDecoder.decode("");

    public static final String SDK_TEMP_KEY_DOWNLOAD_CONFIG_DATE = StringDecoder.decode("");
    public static final String SDK_TEMP_KEY_DOWNLOAD_CONFIG_HOUR = StringDecoder.decode("");

    public static final String SDK_TEMP_KEY_AS_CONNECT_DATE = StringDecoder.decode("");

    /**
     * Call-state flags. Apart from NONE, each one is a distinct single bit (0x01 up to 0x20), so
     * several can be OR-ed into one mask. For example, CALLING | END_FROM_CALLING unboxes to ints
     * and gives 0x02 | 0x08 = 0x0A. The test (mask & 0x08) != 0 then detects that the call ended
     * from calling. The result of | is an int, so it must be cast back to byte before it is boxed
     * as a Byte.
     */
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_NONE = 0x00;
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_IDLE = 0x01;
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_CALLING = 0x02;
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_RINGING = 0x04;
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_END_FROM_CALLING = 0x08;
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGING = 0x10;
    public static final Byte CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGINGCALL = 0x20;

}
