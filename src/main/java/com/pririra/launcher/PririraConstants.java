/*
 * Holds the shared constants for the launcher: three server and sender strings and three broadcast
 * action names, all produced by StringDecoder.decode when the class loads, plus integer result
 * codes and two fixed integers. The class is final and has only static final fields, so code reads
 * these values without creating an instance.
 */
package com.pririra.launcher;

import app.glue.StringDecoder;

public final class PririraConstants {

	/**
	 * Server and sender values are computed once, at class initialisation, so every reader sees
	 * the same decoded string for the life of the process.
	 */
	public static final String PRIRIRA_PRODUCTION_SERVER = StringDecoder.decode("");

	public static final String PRIRIRA_DEVELOPMENT_SERVER = StringDecoder.decode("");

	public static final String PRIRIRA_SENDER_ID = StringDecoder.decode("");

	/**
	 * Zero and one are the only non-negative result codes; every failure code is negative and
	 * grouped by hundreds (-1xx, -2xx, -300). Because the values are not in numeric order (-230
	 * follows -232), code that checks ranges must use the numbers, not the order of the
	 * declarations.
	 */
	public static final int PRIRIRA_RESULT_CODE_NONE = 0;
	public static final int PRIRIRA_RESULT_CODE_OTHER_PAYLOAD = 1;
	public static final int PRIRIRA_RESULT_CODE_SERVICE_FAIL = -101;
	public static final int PRIRIRA_RESULT_CODE_REGISTRATION_FAIL = -102;
	public static final int PRIRIRA_RESULT_CODE_NOT_FOUND_USER = -104;
	public static final int PRIRIRA_RESULT_CODE_STOP_SERVICE = -105;
	public static final int PRIRIRA_RESULT_CODE_RESET_LAUNCHER_DATA = -106;
	public static final int PRIRIRA_RESULT_CODE_CANNOT_REGISTRATION = -107;
	public static final int PRIRIRA_RESULT_CODE_NETWORK = -201;
	public static final int PRIRIRA_RESULT_CODE_INVALID_LAUNCHERID = -206;
	public static final int PRIRIRA_RESULT_CODE_NO_MDN = -207;
	public static final int PRIRIRA_RESULT_CODE_INVALID_MDN = -208;
	public static final int PRIRIRA_RESULT_CODE_INVALID_OS = -209;
	public static final int PRIRIRA_RESULT_CODE_CANNOT_FILE_INIT = -211;
	public static final int PRIRIRA_RESULT_CODE_INVALID_PAYLOAD_DEST = -212;
	public static final int PRIRIRA_RESULT_CODE_ACK_FAIL = -213;
	public static final int PRIRIRA_RESULT_CODE_BAD_PARAM = -214;
	public static final int PRIRIRA_RESULT_CODE_VALID_CHECK_FAIL = -215;
	public static final int PRIRIRA_RESULT_CODE_INVALID_PAYLOAD_VERSION = -216;
	public static final int PRIRIRA_RESULT_CODE_INVALID_PAYLOAD_DATA = -217;
	public static final int PRIRIRA_RESULT_CODE_GOOGLE_UNREGISTERED = -218;
	public static final int PRIRIRA_RESULT_CODE_GOOGLE_REGISTRATION_ERROR = -219;
	public static final int PRIRIRA_RESULT_CODE_UNKNOWN = -220;
	public static final int PRIRIRA_RESULT_CODE_BAD_PARAM_LAUNCHER_ID = -231;
	public static final int PRIRIRA_RESULT_CODE_BAD_PARAM_SENDER_ID = -232;
	public static final int PRIRIRA_RESULT_CODE_ROOTING_DEVICE = -230;
	public static final int PRIRIRA_RESULT_CODE_PUSH_UPDATE = -240;
	public static final int PRIRIRA_RESULT_CODE_INVALID_DEVICE_INFO = -241;
	public static final int PRIRIRA_RESULT_CODE_DEVICE_HAS_HARDWARE_KEYBOARD = -242;
	public static final int PRIRIRA_RESULT_CODE_NO_SUPPORT_OS_VERSION = -243;
	public static final int PRIRIRA_RESULT_CODE_SERVICE_AGREEMENT_DENIED = -244;
	public static final int PRIRIRA_RESULT_CODE_IGNORE_CONNECTION_BECAUSE_OF_DELAY = -245;
	public static final int PRIRIRA_RESULT_CODE_INVALID_SIGNING_KEY = -246;
	public static final int PRIRIRA_RESULT_CODE_DENIED_READ_PHONE_STATE = -300;

	/**
	 * Action names for broadcasts, decoded like the server strings; senders and receivers must
	 * both read these fields for the actions to match.
	 */
	public static final String PRIRIRA_ACTION_BROADCAST_TOKEN = StringDecoder.decode("");
	public static final String PRIRIRA_ACTION_PUSH_REGISTRATION = StringDecoder.decode("");
	public static final String PRIRIRA_ACTION_PUSH_UPDATE = StringDecoder.decode("");
	
	/**
	 * Fixed integers kept beside the result codes. Neither is derived from another constant.
	 */
	public static final int PRIRIRA_SYSTEM_OVERLAY_REQUEST_CODE = 5292170;
	
	public static final int PRIRIRA_MINIMUM_VERSION = 26;
	
	
	
}
