package com.fenvano.lemp;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.media.MediaScannerConnection;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device services the host (Robolectric) does not have, as a phone has them: the media scanner
 * reports each scanned file, and Google Play services answers a location settings check from the
 * device's location providers. Used by the start command and the tests through
 * {@code @Config(shadows = ..., instrumentedPackages = DeviceShadows.PLAY_LOCATION)}.
 */
public final class DeviceShadows {
    public static final String PLAY_LOCATION = "com.google.android.gms.location";

    private DeviceShadows() {
    }

    /** The media scanner: every file is scanned (not added to the media store) and reported. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null && paths != null) {
                for (String path : paths) {
                    callback.onScanCompleted(path, null);
                }
            }
        }
    }

    /** Play services' settings client: a request with no location requests always succeeds and
     * reports which providers are on. */
    @Implements(LocationServices.class)
    public static class PlayLocation {
        @Implementation
        protected static SettingsClient getSettingsClient(Activity activity) {
            return new SettingsClient() {
                @Override
                public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    LocationSettingsStates states = new LocationSettingsStates(gps, network, false, true, true, false);
                    return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
                }

                @Override
                public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
                    return null;
                }
            };
        }
    }
}
