package com.fenvano.lemp.malps;

import com.fenvano.lemp.malcs.R;

/**
 * String ids the app classes show (res/values/malps.xml).
 */
public class StringResIds {
    public static int permissionDeniedMessage = R.string.malps_permission_denied;
    public static int cameraPermissionMessage = R.string.malps_permission_camera;
    public static int locationPermissionMessage = R.string.malps_permission_location;
    public static int storagePermissionMessage = R.string.malps_permission_storage;
    public static int forceUpdateMessage = R.string.malps_force_update;
    public static int notificationTitle = R.string.malps_delivery_title;
    public static int deliveryMessageFormat = R.string.malps_delivery_message;
    public static int notificationSummary = R.string.malps_delivery_summary;
    public static int channelName = R.string.malps_delivery_channel;
    public static int notificationChannelName = R.string.malps_push_channel;
}
