/*
 * Process-wide mutable settings held in public static fields. Other code reads and writes them
 * directly, so every value changed at runtime is seen by all readers. Fields without an
 * initializer, such as the start page, home page list and title bar config, stay null until
 * assigned.
 */
package com.bralavio.lemp.core.util.config;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {
	public static String START_PAGE;
	public static JSONArray HOME_PAGE_LIST;
	/**
	 * Upper bound on the activity stack, 100 by default.
	 */
	public static int MAX_ACTIVITY_STACK_SIZE = 100;

	public static int TEXTCOLOR = Color.rgb(255, 255, 255);
	public static JSONObject titlebarsConfig;
	public static boolean DEFAULT_TITLEBAR_VISIBLE = false;
	public static String DEFAULT_TITLEBAR_IMAGE = "";
	public static String DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = "";
	public static int DEFAULT_TITLEBAR_HEIGHT = 44;
	public static int DEFAULT_TITLEBAR_TEXTSIZE = 22;
	public static Boolean USE_DEFAULT_BACKBUTTON = false;
	public static Boolean TITLEBAR_AUTO_HEDDEN = false;

	public static boolean DEFAULT_BOTTOM_TOOLBAR_VISIBLE = false;
	public static String DEFAULT_BOTTOM_TOOLBAR_IMAGE = "";
	public static int DEFAULT_BOTTOM_TOOLBAR_HEIGHT = 44;
	public static Boolean BOTTOM_TOOLBAR_AUTO_HEDDEN = false;

	/**
	 * Stays null until set, so readers must handle the case where no domain list is loaded.
	 */
	public static JSONArray ALLOWED_DOMAIN = null;

	public static int WEBVIEW_BACKGROUNDCOLOR_NORMAL = Color.WHITE;
	/**
	 * The value is parsed as a long and then cast, because an eight-digit hex value with the top
	 * bit set does not fit Integer.parseInt but keeps its bit pattern as an int.
	 */
	public static int WEBVIEW_DIALOGOUTSIDECOLOR = (int)Long.parseLong("80000000", 16);

	/**
	 * Size values are stored as strings, and an empty string means no value has been set.
	 */
	public static String SLIDE_MENU_LEFT_URL = "";
	public static String SLIDE_MENU_LEFT_SIZE = "";
	public static String SLIDE_MENU_RIGHT_URL = "";
	public static String SLIDE_MENU_RIGHT_SIZE = "";
	public static String SLIDE_MENU_MODE = "";
	public static boolean SLIDE_MENU_BACKGROUND_VISIBLE = false;
	public static int SLIDE_MENU_BACKGROUND_COLOR = 0x00000000;

	public static String PUSH_URL = "";
	public static String PUSH_PRODUCT_ID = "";

	public static String PROGRESS_IMAGEPATH = "";
	public static boolean USE_JAVASCRIPT_INTERFACE = false;
	public static boolean USE_SINGLE_WEBVIEW = false;
}
