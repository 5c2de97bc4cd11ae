/*
 * Context extensions that read the host app's manifest meta-data, package details, asset files,
 * connectivity and Android ID. Each one catches exceptions and returns a fallback instead of
 * throwing, but the fallbacks differ: null for metaDataValue and assetText, "NONE" for the package
 * readers, true for checkNetworkState and an empty string for deviceAndroidID. Branches on
 * Build.VERSION.SDK_INT pick the flag-object PackageManager overloads on Tiramisu and later.
 */
package com.zenrovel.pointhome.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import java.nio.charset.Charset

internal fun Context.metaDataValue(keyName: String): String? {
    try {
        val packageManager = this.packageManager
        val app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // A non-string value is converted with toString, e.g. an integer 42 becomes "42". If the
        // manifest has no meta-data, metaData is null and the resulting exception also ends in
        // null.
        val metaValue = app.metaData.get(keyName)?.toString().orEmpty()
        // An empty string is returned as null, so callers see one "absent" case.
        return if (metaValue.isEmpty()) return null else metaValue
    } catch (ignored: Exception) {
    }
    return null
}

internal fun Context.partnerAppVersionCode(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // longVersionCode also carries the major version in its upper 32 bits, so it can
            // differ from the plain versionCode.
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Before P only the int versionCode exists.
                packageManager.getPackageInfo(packageName, 0).versionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0).longVersionCode.toString()
            }
        }
    } catch (e: Exception) {
        "NONE"
    }
}

internal fun Context.partnerAppPackageName(): String {
    return try {
        this.packageName
    } catch (e: Exception) {
        "NONE"
    }
}

internal fun Context.partnerAppName(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0)))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
        }.toString()
    } catch (e: Exception) {
        "NONE"
    }
}

internal fun Context.partnerAppVersionName(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A null versionName becomes "", so "" means there is no name, while "NONE" means the
            // lookup failed.
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).versionName ?: ""
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        }
    } catch (e: Exception) {
        "NONE"
    }
}

internal fun Context.assetText(fileName: String): String? {
    return try {
        val properties = this.assets.open(fileName)
        val buffer = ByteArray(properties.available())
        properties.read(buffer)
        properties.close()
        // The bytes are always decoded as UTF-8, whatever the asset's own encoding.
        String(buffer, Charset.forName("UTF-8"))
    } catch (e: Exception) {
        LogTracer.e { "Context.assetText -> Exception -> { e:${e.message} }" }
        null
    }
}

internal fun Context.checkNetworkState(): Boolean {
    return try {
        val cm: ConnectivityManager = getSystemService(ConnectivityManager::class.java)!!
        val activeNetwork: Network? = cm.activeNetwork
        if (activeNetwork != null) {
            val networkCapabilities: NetworkCapabilities? = cm.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities != null) {
                // Only cellular or Wi-Fi count as connected, so an active network with another
                // transport, such as Ethernet, gives false.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } else {
                false
            }
        } else {
            false
        }
    } catch (e: Exception) {
        LogTracer.e { "Context.checkNetworkState -> Exception -> { e:${e.message} }" }
        // A failure reports connected rather than offline.
        true
    }
}

@Suppress("DEPRECATION")
@SuppressLint("HardwareIds")
fun Context.deviceAndroidID(): String {
    return try {
        // A failure returns an empty string, never "NONE".
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        LogTracer.e { "Context.deviceAndroidID -> Exception -> { e:${e.message} }" }
        ""
    }
}
