/*
 * Provides process-wide runtime checks: whether build properties look like an emulator, and
 * whether any fragment tracked by LPCInit still has a live activity.
 */
package com.fenvano.lemp.util

import android.os.Build
import com.bralavio.lemp.core.application.LPCInit

object RuntimeUtil {

    /**
     * 앱이 에뮬레이터에서 실행되는지 체크하여 결과를 반환한다.
     *
     * @return    Emulator 여부
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        // Any one heuristic is enough; the brand and device prefixes count only together, since &&
        // binds tighter than ||.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT
    }

    /**
     * active된 Fragment가 있다면 true, 아니면 false 를 반환한다.
     *
     * @return active Fragment 여부
     */
    @JvmStatic
    val hasActiveFragment: Boolean
        get() {
            // True on the first fragment whose activity is attached and not finishing; a null or
            // empty list gives false.
            if (LPCInit.getFragmentList() != null && LPCInit.getFragmentList().size > 0) {
                for (fragment in LPCInit.getFragmentList()) {
                    if (fragment.activity != null && !fragment.activity!!.isFinishing) return true
                }
            }
            return false
        }
}
