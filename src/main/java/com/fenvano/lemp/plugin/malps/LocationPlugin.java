/*
 * Gets one device location for a web command and returns latitude, longitude and a Korean-locale
 * address through listener.resultCallback under the caller's callback name. executeWithParam
 * checks the fine-location permission, saves the command in requestParams and runs a
 * location-settings check. On success that check calls fetchLocation directly or opens
 * LocationActivity, whose result reaches onActivityResult and then fetchLocation. fetchLocation
 * registers the shared one-shot LocationListener for GPS and then network, falls back to last
 * known locations, and sends a result when both coordinates are nonzero. The static resultSent
 * flag, shared by the listener, fetchLocation and the delayed cleanup, decides whether a result
 * still needs sending and whether the failure toast appears.
 */
package com.fenvano.lemp.plugin.malps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvano.lemp.util.ExceptionLogger;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPlugin extends LPCPlugin {
    private static final String TAG = LocationPlugin.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of the plugin. executeWithParam resets it to false
     * for each new request.
     */
    private static boolean resultSent = false;
    /**
     * These start at 0.0, and fetchLocation treats a zero latitude or longitude as no usable fix.
     */
    private double latitude;
    private double longitude;
    private JSONObject requestParams = null;
    /**
     * Set by the listener and also by every last-known-location fallback, so it is the success
     * value put in the result.
     */
    private boolean locationFound = false;
    /**
     * Set only when a live fix reaches the listener. It is the condition that ends the wait loop
     * in getLocation.
     */
    private boolean locationReceived = false;
    /**
     * Filled by getAddress in fetchLocation. The listener sends whatever value it holds at that
     * moment, which may still be "".
     */
    private String address = "";
    private String callbackName = "";
    private LocationManager locationManager = null;
    /**
     * One-shot listener. After the first fix it unregisters itself and nulls both locationManager
     * and this field, so any registration still queued on the handler, and the later cleanup, skip
     * it because of their null checks.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Logger.i(getTag(), "Lat:" + location.getLatitude() + "  Lng:" + location.getLongitude());
            locationReceived = true;

            locationFound = true;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // resultSent is set before resultCallback is called. A second fix, or a sender that
            // checks the flag, then does not send again.
            if (!resultSent) {
                JSONObject result_json = new JSONObject();

                try {
                    result_json.put("result", locationReceived);
                    result_json.put("provider", "");
                    result_json.put("latitude", latitude);
                    result_json.put("longitude", longitude);
                    result_json.put("address", address);

                    Logger.d(getTag(), "onLocationChanged!!! : " + location.getLatitude());
                    resultSent = true;
                    listener.resultCallback("callback", callbackName, result_json);
                } catch (Exception e) {
                    ExceptionLogger.logException(getTag(), e);
                }
            }

            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager = null;
            locationListener = null;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.d(getTag(), "onProviderDisabled!!!");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.d(getTag(), "onProviderEnabled!!!");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.d(getTag(), "onStatusChanged!!!");
        }
    };

    static String getTag() {
        return TAG;
    }

    /**
     * Static accessor read by the delayed cleanup runnable to see whether a result went out in the
     * meantime.
     */
    static boolean isResultSent() {
        return resultSent;
    }

    /**
     * When the permission is missing it is requested and the method returns without storing the
     * command. The command must be sent again after the permission is granted.
     */
    @Override
    protected void executeWithParam(JSONObject jsonObject) {
        JSONObject result_json = new JSONObject();
        JSONObject param_json = null;

        PermissionUtil permissionUtil = new PermissionUtil.Builder(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .setDescription(getActivity().getString(RUtil.getStringR(getActivity(), "permission_location_rationale")))
                .setRationaleMessage(getActivity().getString(RUtil.getStringR(getActivity(), "permission_location_rationale")))
                .setRationaleUI(0)
                .setRequestCode(ActivityRequestCode.PERMISSION_REQUEST)
                .setPlugIn(this).build();
        String[] requiredPermissions = permissionUtil.checkPermission();
        if (requiredPermissions != null && requiredPermissions.length > 0) {
            permissionUtil.requestPermission(getActivity(), requiredPermissions);
            return;
        }

        try {
            if (jsonObject.has("param")) {
                param_json = jsonObject.getJSONObject("param");
                if (param_json.has("callback")) {
                    callbackName = param_json.getString("callback");
                }

                if (param_json.has("waitting_time")) {
                    param_json.getInt("waitting_time");
                }

                try {
                    result_json.put("result", false);
                    result_json.put("provider", "");
                    result_json.put("latitude", latitude);
                    result_json.put("longitude", longitude);
                    result_json.put("address", "");
                } catch (JSONException e) {
                    ExceptionLogger.logException(TAG, e);
                }

                // Saved for the asynchronous paths, the settings-check success and the 8219
                // activity result, which both call fetchLocation with this object.
                requestParams = jsonObject;
                if (resultSent) {
                    resultSent = false;
                }
                checkLocationSettings2();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(TAG, e);
        }
    }

    /**
     * Uses the first address line of at most one match. Returns "" when no Geocoder exists on the
     * device, and "No Location" for an empty result or an IOException.
     */
    public static String getAddress(Context context, double lat, double lng) {
        if (!Geocoder.isPresent()) {
            return "";
        }

        String address = "";
        Geocoder geocoder = new Geocoder(context, Locale.KOREAN);

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // getFromLocation may return null on some platform versions, which is treated as no
            // match.
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            } else {
                address = "No Location";
            }
        } catch (IOException e) {
            ExceptionLogger.logException(TAG, e);
            address = "No Location";
        }

        return address;
    }

    /**
     * Repeats until the listener sets locationReceived or the counter reaches retry_count, with no
     * delay between passes. For example, retry_count 5 with no fix makes five passes and then
     * returns locationFound. A retry_count of 0 or less returns at once.
     */
    public boolean getLocation(Context context, int retry_count) {
        int waitting_count = 0;
        while (!locationReceived) {
            if (retry_count <= waitting_count) { // 대기 횟수 경과시 리턴
                return locationFound;
            }

            waitting_count++;
            Logger.i(TAG, "retry_count : " + waitting_count);
        }

        return locationFound;
    }

    /**
     * 8219 is the request code used when LocationActivity is launched. Whatever the resultCode,
     * fetchLocation runs again with the saved requestParams. The PERMISSION_REQUEST branch only
     * looks up a string resource.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
            getActivity().getString(RUtil.getStringR(getActivity(), "permission_run_retry"));
        } else if (requestCode == 8219) {
            // Handle the activity result
            Logger.d(TAG, "onActivityResult REQ_CODE_LOCATION" + resultCode);
            fetchLocation(requestParams);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the shared locationManager, then queues the registration on the handler with 0 ms
     * and 0 m minimums. The return value only says the provider is enabled; the registration may
     * not have run yet when the method returns.
     */
    public boolean requestGPSLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean accessAvailable = locationManager.isProviderEnabled("gps");

        if (accessAvailable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (locationManager != null && locationListener != null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
                    }
                }
            });
        }
        return accessAvailable;
    }

    /**
     * Same flow as requestGPSLocation but for the network provider. It also overwrites the shared
     * locationManager that the listener and the cleanup later use.
     */
    public boolean requestNetworkLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean accessAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (accessAvailable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (locationManager != null && locationListener != null) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
                    }
                }
            });
        }
        return accessAvailable;
    }

    public void fetchLocation(JSONObject jsonObject) {
        try {
            JSONObject result_json = new JSONObject();
            JSONObject param_json = jsonObject.getJSONObject("param");
            if (param_json.has("callback")) {
                callbackName = param_json.getString("callback");
            }
            // waitting_time defaults to 5 and is used as the pass count for getLocation, not as a
            // time.
            int waitting_time = 5;
            if (param_json.has("waitting_time")) {
                waitting_time = param_json.getInt("waitting_time");
            }

            try {
                result_json.put("result", false);
                result_json.put("provider", "");
                result_json.put("latitude", latitude);
                result_json.put("longitude", longitude);
                result_json.put("address", "");
            } catch (JSONException e) {
                ExceptionLogger.logException(TAG, e);
            }

            // GPS 켜져있나 확인
            if (requestGPSLocation(getActivity())) { // GPS on
                // With GPS on, network is tried only when the GPS wait ends without a fix. With
                // GPS off, network is tried directly.
                if (!getLocation(getActivity(), waitting_time)) { // gps 위치 찾기 실패시
                    if (requestNetworkLocation(getActivity())) { // 네트워크 위치 찾기
                        getLocation(getActivity(), waitting_time);
                    }
                }
            } else { // GPS off
                if (requestNetworkLocation(getActivity())) { // 네트워크 위치 찾기
                    getLocation(getActivity(), waitting_time);
                }
            }

            // 위치정보 수신에 실패한 경우 라스트 로케이션 사용
            if (locationFound) {
                address = getAddress(getActivity(), latitude, longitude);
            } else {
                // When the GPS provider has no last known fix, the fused provider is asked as
                // well. Its callbacks run later, only update the fields and resultSent, and never
                // call resultCallback themselves.
                if (locationManager.getLastKnownLocation("gps") == null) {
                    final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                    fusedLocationProviderClient.getLastLocation()
                            .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        locationFound = true;
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();

                                        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                                            resultSent = true;
                                        }
                                    }
                                }
                            });
                    // A second getLastLocation call gives a separate task that carries the failure
                    // listener. A resolvable failure starts the system resolution with request
                    // code 1.
                    fusedLocationProviderClient.getLastLocation().addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof ResolvableApiException) {
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                    resolvable.startResolutionForResult(getActivity(), 1);
                                } catch (IntentSender.SendIntentException sendEx) {
                                    ExceptionLogger.logException(TAG, sendEx);
                                }
                            }
                        }
                    });
                    Logger.i(TAG, "GPS OFF");

                    // gps 미사용시 라스트 로케이션은 null 임
                    // 위치정보수신 미수신시 마지막 NETWORK 위치정보 사용
                    if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                        locationFound = true;
                        latitude = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
                        longitude = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
                        address = getAddress(getActivity(), latitude, longitude);
                    }
                } else {
                    // A last known GPS fix is preferred, and its coordinates and address are used.
                    locationFound = true;
                    latitude = locationManager.getLastKnownLocation("gps").getLatitude();
                    longitude = locationManager.getLastKnownLocation("gps").getLongitude();
                    address = getAddress(getActivity(), latitude, longitude);
                }
            }

            result_json.put("result", locationFound);
            result_json.put("provider", "");
            result_json.put("latitude", latitude);
            result_json.put("longitude", longitude);
            result_json.put("address", address);

            // Sends only when both coordinates are nonzero. For example, 37.5 and 0.0 is not sent,
            // and then the finally block schedules the cleanup.
            if (latitude != 0 && longitude != 0) {
                Logger.d(TAG, "main resultCallback!!! : ");
                resultSent = true;
                listener.resultCallback("callback", callbackName, result_json);
            }

        } catch (Exception e) {
            ExceptionLogger.logException(TAG, e);
        } finally {
            // When nothing was sent, after 10000 ms the listener is unregistered and both fields
            // are cleared. The toast appears only if resultSent is still false, because the
            // listener may have sent a result during the wait.
            if (!resultSent) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (locationManager != null && locationListener != null) {
                            locationManager.removeUpdates(locationListener);
                        }
                        Logger.d(getTag(), "main postDelayed!!! : " + isResultSent());
                        locationManager = null;
                        locationListener = null;

                        if (!isResultSent() && getActivity() != null) {
                            Toast.makeText(getActivity(), "GPS 위치를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 10000);
            }
        }
    }

    /**
     * Checks settings with an empty request builder. On success, usable network location leads
     * straight to fetchLocation with the saved params; otherwise LocationActivity is started with
     * 8219, and onActivityResult continues the flow. On a resolvable failure, the system
     * resolution and LocationActivity are both started.
     */
    public void checkLocationSettings2() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(builder.build());

        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(final LocationSettingsResponse locationSettingsResponse) {
                final LocationSettingsStates satisfied = locationSettingsResponse.getLocationSettingsStates();
                if (satisfied.isNetworkLocationUsable()) {
                    fetchLocation(getRequestParams(LocationPlugin.this));
                } else {
                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    startActivityForResultFromPlugin(intent, 8219);
                }
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(getActivity(), 1);
                        Logger.d(getTag(), "onFailure!!!");

                        Intent intent = new Intent(getActivity(), LocationActivity.class);
                        startActivityForResultFromPlugin(intent, 8219);
                    } catch (IntentSender.SendIntentException sendEx) {
                        ExceptionLogger.logException(TAG, sendEx);
                    }
                }
            }
        });
    }

    /**
     * Static accessor so the anonymous settings listener can read the saved command.
     */
    static JSONObject getRequestParams(LocationPlugin locationPlugin) {
        return locationPlugin.requestParams;
    }
}
