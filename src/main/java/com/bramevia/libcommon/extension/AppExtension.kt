/*
 * Collects app-level helpers: opening this app's system settings page, installing a downloaded
 * APK, showing toasts, turning nullable values into defaults, normalising image addresses,
 * checking phone numbers and converting timestamps. Installing runs through install(), which on
 * Android O and above first checks the unknown-sources permission and then calls installApk or
 * opens the matching settings page. Both of those paths start activities for a result under
 * AppConstant.INSTALL_REQUEST_CODE. Exceptions in the settings and install paths are caught and
 * only printed, so callers never see a failure.
 */
package com.bramevia.libcommon.extension

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.bramevia.libcommon.constant.AppConstant
import com.hjq.toast.ToastUtils

import java.io.File
import java.util.regex.Pattern

/**
 * Opens the app-details screen for this package, but only when resolveActivity finds an activity
 * that can handle the intent.
 */
fun Context.goSystemSetting() {
    try {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        if (packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) startActivity(
            intent
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * From Android O on, the APK is installed only if the app may request package installs; otherwise
 * this package's unknown-sources settings screen opens instead, with the same request code the
 * install itself uses.
 */
fun FragmentActivity.install(downloadApkPath: String) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall: Boolean? = packageManager?.canRequestPackageInstalls()
            if (canInstall!!) {
                installApk(this, downloadApkPath)
            } else {
                val uri = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                startActivityForResult(intent, AppConstant.INSTALL_REQUEST_CODE)
            }
        } else {
            installApk(this, downloadApkPath)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


private fun installApk(activity: FragmentActivity, downloadApk: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val file = File(downloadApk)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                Uri.fromFile(file), "application/vnd.android.package-archive"
            )
        }
        activity.startActivityForResult(intent, AppConstant.INSTALL_REQUEST_CODE)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Null or empty text shows no toast.
 */
fun String?.toast() {
    if (this.isNullOrEmpty()) return
    ToastUtils.show(this)
}

/** Plain forms of the Context extensions in UIExtension.kt; there they would clash on the JVM. */
fun strById(context: Context, resId: Int): String = context.strById(resId)

fun colorById(context: Context, resId: Int): Int = context.colorById(resId)

/**
 * An empty string is replaced too, not only null, so "".toNonNullString("-") gives "-".
 */
fun String?.toNonNullString(defaultValue: String = ""): String {
    if (this.isNullOrEmpty()) return defaultValue
    return this
}

/**
 * This and the helpers below map null to zero or false and return any other value unchanged.
 */
fun Int?.toNonNullInt(): Int {
    if (this == null) return 0
    return this
}

fun Double?.toNonNullDouble(): Double {
    if (this == null) return 0.0
    return this
}

fun Long?.toNonNullDouble(): Long {
    if (this == null) return 0
    return this
}

fun Boolean?.toNonNullBoolean(): Boolean {
    if (this == null) return false
    return this
}

fun String?.imageHttpUrl(): String {
    if (this.isNullOrEmpty()) return ""
    return when {
        this.startsWith("http://") || this.startsWith("https://") -> {
            this
        }
        this.startsWith("/") -> {
            "https:$this"
        }
        else -> {
            "https://$this"
        }
    }
}

/**
 * Spaces are removed first, so "139 1234 5678" is checked as 13912345678. The result must be
 * exactly 11 characters: one of the listed three-digit prefixes followed by eight digits.
 */
fun String?.isMobileRegex(): Boolean {
    if (isNullOrEmpty()) {
        return false
    }
    var moblie = this!!
    if (moblie.replace(" ", "").isEmpty()) {
        return false
    }
    moblie = moblie.replace(" ", "")
    return if (moblie.length == 11) {
        val regex =
            "^((13[0-9])|(14[5,6,7,8,9])|(15([0-3]|[5-9]))|(16[2,5,6,7])|(17[0-9])|(18[0-9])|(19[1,3,5,8,9]))\\d{8}$"
        val p = Pattern.compile(regex)
        val m = p.matcher(moblie)
        m.matches()
    } else {
        false
    }
}

/**
 * Milliseconds to seconds by integer division, which truncates: 1_234_999 gives 1_234, and
 * toJavaTimestamp then turns that into 1_234_000.
 */
fun Long.toUnixTimestamp(): Long {
    return this / 1000
}

fun Long.toJavaTimestamp(): Long {
    return this * 1000
}
