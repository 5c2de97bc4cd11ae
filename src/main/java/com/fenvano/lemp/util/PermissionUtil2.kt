/*
 * Lists which requested permissions are not granted, either from a permission result array or by
 * asking a Context, keeping the input order.
 */
package com.fenvano.lemp.util

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtil2 {

    /**
     * Pairs entries by index, so permissionsState must be at least as long as permissions or the
     * lookup throws.
     */
    @JvmStatic
    fun getDeniedPermissions(permissions: Array<String>, permissionsState: IntArray): Array<String> {
        var deniedPermissions = ArrayList<String>()
        permissions.indices
            .filter { permissionsState[it] != PackageManager.PERMISSION_GRANTED }
            .mapTo(deniedPermissions) { permissions[it] }
        return deniedPermissions.toTypedArray()
    }

    /**
     * A null context makes every permission count as denied.
     */
    @JvmStatic
    fun getDeniedPermissions(context: Context?, vararg permissions: String): ArrayList<String> {
        var deniedPermissions = ArrayList<String>()
        permissions.indices
            .filter {
                val state = context?.checkCallingOrSelfPermission(permissions[it])
                state == null || state != PackageManager.PERMISSION_GRANTED
            }
            .mapTo(deniedPermissions) { permissions[it] }
        return deniedPermissions
    }
}
