/*
 * Checks for and requests four storage, location and Bluetooth permissions for PrintMainActivity,
 * then routes the outcome to its callbacks. askNeedPermissionsWithPermissionCheck calls
 * askNeedPermissions directly when all four are held, and otherwise requests them with code 1. The
 * activity must forward the request result to onRequestPermissionsResult, which calls
 * askNeedPermissions when every permission is granted, askDenidePermissions when the rationale may
 * still be shown, and asdNerPermissions otherwise.
 */
@file:JvmName("PrintMainActivityPermissionsDispatcher")

package com.bramevia.jolimark.ui

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_ASKNEEDPERMISSIONS = 1

private val PERMISSION_ASKNEEDPERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH")

fun PrintMainActivity.askNeedPermissionsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ASKNEEDPERMISSIONS)) {
        askNeedPermissions()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ASKNEEDPERMISSIONS, REQUEST_ASKNEEDPERMISSIONS)
    }
}

fun PrintMainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_ASKNEEDPERMISSIONS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                askNeedPermissions()
            } else {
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
