/*
 * Context and WeakReference extensions that read device and host-app state directly from Android
 * system services, Settings and the PackageManager. None of them keeps state; metaString, metaInt
 * and metaBoolean all go through metaDataBundle, which asks the PackageManager again on every
 * call. Most package lookups catch any exception and return null or an empty string, so callers
 * get an absence value instead of a failure. The two isAvailable helpers run a block only while a
 * weakly held Activity or Context can still be used.
 */
package com.zenrovel.cashblock.domain.support.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

/**
 * Reads the Settings.Secure ANDROID_ID; the suppression only silences the lint warning about
 * hardware identifiers.
 */
@get:SuppressLint("HardwareIds")
internal val Context.deviceAndroidID: String
    get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.isScreenOn: Boolean
    get() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isInteractive
    }

/**
 * On API 33 and above the receiver is registered as not exported, so other apps cannot send to it.
 * runCatching swallows any failure, so the caller cannot tell whether registration happened.
 */
fun Context.registerReceiverCompat(receiver: BroadcastReceiver, intentFilter: IntentFilter) {
    runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            this.registerReceiver(receiver, intentFilter)
        }
    }
}

@get:SuppressLint("MissingPermission")
val Context.connectivityTypeName: String
    get() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return if (networkCapabilities != null) {
            when {
                // Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular reads as
                // "wifi". Any other transport, such as Ethernet, gives an empty string.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    "wifi"
                }

                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    "mobile"
                }

                else -> ""
            }
        } else ""
    }

/**
 * True when the system has exempted this package from battery optimizations.
 */
val Context.batteryOptimizationIgnore: Boolean
    get() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

fun Context.openBatteryOptimizationIgnoreSettings() {
    startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
}

fun Context.metaString(keyName: String): String? {
    return try {
        // getString falls back to "" for a missing key, and takeIf turns that and any stored empty
        // value into null. An absent key and an empty value therefore look the same to the caller.
        metaDataBundle()?.getString(keyName, "")?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }
}

fun Context.metaInt(keyName: String): Int? {
    return try {
        // The containsKey check is needed because Bundle.getInt returns 0 for a missing key. With
        // it, a missing key gives null while a stored 0 gives 0.
        metaDataBundle()?.takeIf { it.containsKey(keyName) }?.getInt(keyName)
    } catch (e: Exception) {
        null
    }
}

fun Context.metaBoolean(keyName: String): Boolean? {
    return try {
        // As with metaInt, the check keeps a missing key as null instead of the default false.
        metaDataBundle()?.takeIf { it.containsKey(keyName) }?.getBoolean(keyName)
    } catch (e: Exception) {
        null
    }
}

fun Context.metaDataBundle(): Bundle? {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 takes ApplicationInfoFlags instead of the int flag. metaData is null when the
            // manifest declares no meta-data, and a failed lookup also gives null.
            packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())).metaData
        } else {
            this.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA,
            ).metaData
        }
    } catch (e: Exception) {
        null
    }
}

fun Context.isAllowPermission(permissionName: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED
}

/**
 * Same mapping as connectivityTypeName: null capabilities, or a transport other than Wi-Fi or
 * cellular, give an empty string.
 */
@get:SuppressLint("MissingPermission")
val Context.deviceConnectivityTypeName: String
    get() {
        val manager: ConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities: NetworkCapabilities? = manager.getNetworkCapabilities(manager.activeNetwork)
        return when {
            capabilities == null -> ""
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> ""
        }
    }

/**
 * Label of the app this code runs in, resolved by the PackageManager; empty on any failure.
 */
val Context.hostAppName: String
    get() = try {
        val packageInfo = this.applicationInfo
        this.packageManager.getApplicationLabel(packageInfo).toString()
    } catch (e: Exception) {
        ""
    }

val Context.hostPackageName: String
    get() = try {
        this.applicationInfo.packageName
    } catch (e: Exception) {
        ""
    }

val Context.hostAppVersionName: String
    get() = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A null versionName is mapped to an empty string, the same value a failed lookup
            // gives.
            this.packageManager.getPackageInfo(this.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())).versionName ?: ""
        } else {
            this.packageManager.getPackageInfo(this.packageName, PackageManager.GET_META_DATA).versionName ?: ""
        }
    } catch (e: Exception) {
        ""
    }

val Context.hostAppVersionCode: String
    get() = try {
        if (this.packageManager != null && this.packageName != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // longVersionCode, available from API 28, also carries the major-version high
                // bits. Its string can therefore differ from the plain versionCode used on older
                // releases.
                this.packageManager.getPackageInfo(this.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())).longVersionCode.toString()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.packageManager.getPackageInfo(this.packageName, 0).longVersionCode.toString()
            } else {
                this.packageManager.getPackageInfo(this.packageName, 0).versionCode.toString()
            }
        } else ""
    } catch (e: Exception) {
        ""
    }

/**
 * Runs block only when the reference, its referent and the Activity's isAlive() check all hold;
 * otherwise it does nothing. The JvmName values keep the two overloads apart, since both erase to
 * the same JVM signature.
 */
@JvmName("isAvailableFromActivity")
@Suppress("NOTHING_TO_INLINE")
internal inline fun WeakReference<Activity>?.isAvailable(block: (Activity) -> Unit) {
    this?.get()?.takeIf { it.isAlive() }?.let(block)
}

/**
 * Only checks that the Context has not been collected; there is no liveness check as in the
 * Activity form.
 */
@JvmName("isAvailableFromContext")
@Suppress("NOTHING_TO_INLINE")
internal inline fun WeakReference<Context>?.isAvailable(block: (Context) -> Unit) {
    this?.get()?.let(block)
}

/**
 * Settings.Global.ALWAYS_FINISH_ACTIVITIES 확인부분 Inline 처리
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Context.isAlwaysFinishActivitiesEnabled(): Boolean = Settings.Global.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0
