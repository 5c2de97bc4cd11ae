/*
 * Holds the launcher's error codes as string constants plus one static check. Each constant is
 * computed once by StringDecoder.decode when the class initializes and stays fixed for the
 * process. Callers compare a received code against these constants. successServiceRegistration
 * decides whether a code means a successful service registration by testing it against ten decoded
 * values of its own.
 */
package com.pririra.launcher.data;

import app.glue.StringDecoder;

/**
 * Only static members are declared here, so the class is used through its constants and its one
 * method rather than through instances.
 */
public class LauncherErrorCode
{
    /**
     * Compare received codes with equals, not ==, because decode may return a distinct String
     * object for each call.
     */
    public static final String ERROR_PARAM_NOT_FOUND_RX_MDN = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_RX_MDN = StringDecoder.decode("");
    public static final String ERROR_PARAM_NOT_FOUND_SERVICE_NUM = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_SERVICE_NUM = StringDecoder.decode("");
    public static final String ERROR_PARAM_NOT_FOUND_MENT_CODE = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_MENT_CODE = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_PLATFORM_TYPE = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_COMMAND_TYPE = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_INVOKE_METHID = StringDecoder.decode("");
    public static final String ERROR_PARAM_INVALID_PNS_TOKEN = StringDecoder.decode("");

    public static final String ERROR_NOT_FOUND_CLIENT_ID = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_SERVICE_NODE = StringDecoder.decode("");
    public static final String ERROR_NOT_PROVIDE_SERVICE_NODE = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_MENT_CODE = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_MENT_CODE_FOR_WAP = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_MENT_CODE_FOR_APP = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_MENT_CODE_FOR_VTS = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_DOWNLOAD_HISTORY = StringDecoder.decode("");
    public static final String ERROR_NOT_PROVIDE_DEVICE = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_USER = StringDecoder.decode("");
    public static final String ERROR_NOT_REGISTRATION_NEW_USER = StringDecoder.decode("");
    public static final String ERROR_NOT_REGISTRATION_UPDATE_USER = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_LAUNCHER = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_SERVICE = StringDecoder.decode("");
    public static final String ERROR_NOT_PROVIDE_SERVICE = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_USER_LAUNCHER = StringDecoder.decode("");
    public static final String ERROR_INVALID_LAUNCHER = StringDecoder.decode("");
    public static final String ERROR_INVALID_USER_INFO = StringDecoder.decode("");

    public static final String SDK_ERROR_NEED_GCM_REREGISTRATION = StringDecoder.decode("");
    public static final String SDK_ERROR_IGNORE_GCM_REREGISTRATION = StringDecoder.decode("");
    public static final String SDK_ERROR_IGNORE_ACKNOWLEDGE = StringDecoder.decode("");

    public static final String ERROR_NOT_FOUND_PAYLOAD_VERSION = StringDecoder.decode("");
    public static final String ERROR_INVALID_PAYLOAD_VERSION = StringDecoder.decode("");
    public static final String ERROR_INVALID_PAYLOAD_DATA = StringDecoder.decode("");
    public static final String ERROR_INVALID_PAYLOAD_DEST = StringDecoder.decode("");
    public static final String ERROR_INVALID_SERVICE = StringDecoder.decode("");
    public static final String ERROR_BAD_COMMAND = StringDecoder.decode("");
    public static final String ERROR_INVALID_SERVICE_TARGET = StringDecoder.decode("");
    public static final String ERROR_SERVICE_FAIL = StringDecoder.decode("");
    public static final String ERROR_NETWORK = StringDecoder.decode("");
    public static final String ERROR_BAD_PARAM = StringDecoder.decode("");
    public static final String ERROR_USER_FULL = StringDecoder.decode("");
    public static final String ERROR_CONNECTION_FAIL = StringDecoder.decode("");
    public static final String ERROR_REGISTRATION_ONLY = StringDecoder.decode("");
    public static final String ERROR_ACK_FAIL = StringDecoder.decode("");
    public static final String ERROR_DELETE_FAIL = StringDecoder.decode("");
    public static final String ERROR_VALID_CHECK_FAIL = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_APP = StringDecoder.decode("");
    public static final String ERROR_INVALID_DEVICE_INFO = StringDecoder.decode("");
    public static final String ERROR_NOT_FOUND_CONFIG = StringDecoder.decode("");
    public static final String ERROR_GOOGLE_REGISTRATION_ERROR = StringDecoder.decode("");
    public static final String ERROR_NO_EXIST_SENDER_ID =  StringDecoder.decode("");

    /**
     * The codes from ERROR_UNKNOWN to ERROR_INVALID_SIGNING_KEY sit apart from the server-side
     * groups above them in the declaration order.
     */
    public static final String ERROR_UNKNOWN = StringDecoder.decode("");
    public static final String ERROR_ROOTING_DEVICE = StringDecoder.decode("");
    public static final String ERROR_NOT_EXIST_AGREEMENT_DATA = StringDecoder.decode("");
    public static final String ERROR_INVALID_SIGNING_KEY = StringDecoder.decode("");

    /**
     * successServiceRegistration never refers to ERROR_NONE or any other constant by name; it
     * decodes its own values. Adding a new success code therefore means editing that method, not
     * only this list.
     */
    public static final String ERROR_NONE = StringDecoder.decode("");

    /**
     * Returns true as soon as errorCode equals any of the ten decoded values, and false otherwise.
     * A null errorCode returns false, because each test calls equals on the decoded string with
     * errorCode as the argument, and String.equals(null) is false.
     */
    public static boolean successServiceRegistration( String errorCode )
    {
        // The tests are independent and each one returns at once on a match, so their order does
        // not change the result.
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;
        if (StringDecoder.decode("").equals(errorCode) == true)
            return true;

        // Any other code, including an unknown or newly added one, counts as a failed
        // registration.
        return false;
    }

}
