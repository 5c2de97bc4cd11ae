package com.fenvano.lemp.util

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtil2 {

    @JvmStatic
    fun getGrantedPermissions(permissions: Array<String>, permissionsState: IntArray): Array<String> {
        var grantedPermissions = ArrayList<String>()
        permissions.indices
            .filter { permissionsState[it] != PackageManager.PERMISSION_GRANTED }
            .mapTo(grantedPermissions) { permissions[it] }
        return grantedPermissions.toTypedArray()
    }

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
