/*
 * Integer request codes, each distinct, that let a result or permission callback be matched back
 * to the request that started it.
 */
package com.bralavio.lemp.core.def;

public class ActivityRequestCode {
    public static final int CAMERA_CAPTURE = 23251;
    public static final int MEDIA_PICK = 23252;
    public static final int NETWORK_SETTING = 23254;
    /**
     * PERMISSION_REQUEST and the two file-chooser codes lie outside the 2325x range that the other
     * codes use.
     */
    public static final int PERMISSION_REQUEST = 2801;
    public static final int REQUESTCODE_SIGNATURE = 23256;
    public static final int SHOW_IMAGE_VIEW = 23257;
    public static final int OPEN_FILE = 23258;
    public static final int REQ_URI_PERMISSION = 23259;

    public static final int FILECHOOSER_RESULTCODE=5173;
    public static final int FILECHOOSER_LOLLIPOP_RESULTCODE=5174;
}
