/*
 * Classifies the current connection into a NetworkState pair. detectNetwork reads the active
 * network's transports: Wi-Fi passes 2 to detectNetworkType, and cellular passes -1 so the
 * telephony subtype is used. A missing manager, missing capabilities or any other transport yields
 * NetworkState(2, 2). detectNetworkType needs the phone-state permission and without it also
 * returns (2, 2).
 */
package com.fenravan.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class NetworkStateHelper {
    public final Context context;
    public static NetworkStateHelper instance;

    public NetworkStateHelper(Context context) {
        this.context = context;
    }

    public final NetworkState detectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return new NetworkState(2, 2);
        }

        Network network = cm.getActiveNetwork();
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

        if (networkCapabilities == null) {
            return new NetworkState(2, 2);
        }

        // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular is treated as
        // Wi-Fi.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return this.detectNetworkType(this.context, 2);
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return this.detectNetworkType(this.context, -1);
        }

        return new NetworkState(2, 2);
    }

    public final NetworkState detectNetworkType(Context cx, int networkType) {
        TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
        // Checked before getNetworkType, which needs the phone-state permission; a Wi-Fi caller
        // also gets (2, 2) when the permission is missing.
        if (CommonUtils.lacksPhonePermission(cx)) {
            return new NetworkState(2, 2);
        } else {
            int subType = tm.getNetworkType();
            // -1 selects the cellular case and the first value becomes the subtype, so subtype 13
            // yields NetworkState(13, 13), while Wi-Fi keeps 2 and gives (2, subtype).
            if (networkType == -1) {
                networkType = subType;
                switch (subType) {
                    case 3:
                    case 13:
                    case 15:
                        break;
                    // Only subtype 19 does extra work: it reaches getServiceState by reflection
                    // and scans that class for an NR status getter; any reflection failure is
                    // printed and the returned pair is unchanged.
                    case 19:
                        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                            Method method = telephonyManager.getClass().getDeclaredMethod("getServiceState");
                            Object serviceState = method.invoke(telephonyManager);
                            for (Method serviceMethod : Class.forName(serviceState.getClass().getName()).getDeclaredMethods()) {
                                if (serviceMethod.getName().equals("getNrStatus") || serviceMethod.getName().equals("getNrState")) {
                                    serviceMethod.setAccessible(true);
                                    // the NR state is read but not used
                                    ((Integer) serviceMethod.invoke(serviceState)).intValue();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;

                }
            }
            return new NetworkState(networkType, subType);
        }
    }
}
