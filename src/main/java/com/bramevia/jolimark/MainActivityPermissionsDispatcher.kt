/*
 * Runs the runtime permission flow for MainActivity, asking for storage, fine location and
 * Bluetooth together under request code 0. If all of them are already held, the activity's
 * askNeedPermissions runs at once. Otherwise the system dialog is shown, and the answer comes back
 * through onRequestPermissionsResult, which MainActivity must forward here.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.bramevia.jolimark

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_ASKNEEDPERMISSIONS = 0

private val PERMISSION_ASKNEEDPERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH")

fun MainActivity.askNeedPermissionsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ASKNEEDPERMISSIONS)) {
        askNeedPermissions()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ASKNEEDPERMISSIONS, REQUEST_ASKNEEDPERMISSIONS)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_ASKNEEDPERMISSIONS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                askNeedPermissions()
            } else {
                // After a denial, asdNerPermissions runs when no rationale should be shown, and
                // askDenidePermissions runs otherwise.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ASKNEEDPERMISSIONS)) {
                    asdNerPermissions()
                } else {
                    askDenidePermissions()
                }
            }
        }
        else -> {
        }
    }
}
