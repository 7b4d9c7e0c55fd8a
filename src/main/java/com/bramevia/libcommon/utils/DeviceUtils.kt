/*
 * Collects device, network, package and display facts, mostly from Android system services, Build
 * constants and the cached values in BaseApp.deviceInfoVo. Most methods catch their own exceptions
 * and fall back to a default such as an empty string, 0, -1, false or null, so callers must treat
 * those defaults as "unknown". The identifier methods build on each other: getSysId calls
 * getUniqueID with BaseApp.instance, and both getUniqueID and getIMEI use getAndroidID. The object
 * keeps no state of its own, so the methods can be called in any order.
 */
package com.bramevia.libcommon.utils

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import androidx.core.app.NotificationManagerCompat

import com.bramevia.libcommon.BaseApp

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.Enumeration
import java.util.UUID

object DeviceUtils {

    /**
     * 判断当前设备是否是华为设备
     */
    fun isEMUI(): Boolean {
        // True only for an exact, case-sensitive match of the manufacturer string; any other
        // spelling gives false.
        return if (Build.MANUFACTURER == "HUAWEI") {
            true
        } else false

    }

    //获取设备唯一标识符，由ANDROID_ID、deviceId和simSerialNumber生成
    fun getUniqueID(context: Context): String {
        // Each part starts empty, so if reading one throws, the parts read before it still feed
        // the UUID and the rest keep their starting value.
        var deviceId = ""
        var simSerialNumber = ""
        var androidId = ""
        try {
            deviceId = BaseApp.deviceInfoVo.deviceId
            simSerialNumber = BaseApp.deviceInfoVo.simSerialNumber
            androidId = getAndroidID(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The ANDROID_ID hash fills the high 64 bits; the low 64 bits hold the deviceId hash
        // shifted into the top 32 bits, OR-ed with the SIM serial hash. For example, hashes 1 and
        // 2 give a low half of 0x0000000100000002. The same three inputs always give the same
        // string.
        val uuid: UUID =
            UUID(
                androidId.hashCode().toLong(),
                deviceId.hashCode().toLong() shl 32 or simSerialNumber.hashCode().toLong()
            )
        return uuid.toString()
    }

    // 获取android Id
    fun getAndroidID(context: Context): String {
        var androidID = ""
        try {
            // Any exception leaves the starting value in place, so callers get an empty string
            // rather than an error.
            androidID =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (exception: Exception) {
        }
        return androidID
    }

    //获取设备标识：API29及以上优先用OAID，以下优先用IMEI、deviceId，都为空时用ANDROID_ID和MAC地址拼接
    fun getIMEI(context: Context): String {
        // Every branch of the try returns directly, so the catch's "" is returned only on failure.
        return try {
            // From API 29 (Q) the order is OAID, then ANDROID_ID + "|" + MAC. Below it the order
            // is IMEI, then deviceId, then the same fallback. For example, an empty OAID with
            // ANDROID_ID "abc" and MAC "02:00" yields "abc|02:00".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (BaseApp.deviceInfoVo.oaid.isNotEmpty()) {
                    return BaseApp.deviceInfoVo.oaid
                } else {
                    return getAndroidID(context) + "|" + BaseApp.deviceInfoVo.macAddress
                }
            } else {
                if (BaseApp.deviceInfoVo.imei.isNotEmpty()) {
                    return BaseApp.deviceInfoVo.imei
                } else if (BaseApp.deviceInfoVo.deviceId.isNotEmpty()) {
                    return BaseApp.deviceInfoVo.deviceId
                } else {
                    return getAndroidID(context) + "|" + BaseApp.deviceInfoVo.macAddress
                }
            }
        } catch (error: Exception) {
            error.printStackTrace()
            ""
        }
    }

    //判断一个包是否安装
    fun isInstall(context: Context, packageName: String): Boolean {
        // The full installed list is checked first. If the name is missing there, a direct
        // getPackageInfo lookup gets a second chance. Only NameNotFoundException counts as "not
        // installed"; other exceptions propagate.
        val packageInfoList: List<PackageInfo>? =
            context.packageManager.getInstalledPackages(0)
        val packageList = ArrayList<String>()
        if (packageInfoList != null) {
            for (index in packageInfoList.indices) {
                packageList.add(packageInfoList[index].packageName)
            }
        }
        var result = packageList.contains(packageName)
        if (!result) {
            val packageInfo: PackageInfo? = try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (exception: PackageManager.NameNotFoundException) {
                null
            }
            if (packageInfo != null) {
                result = true
            }
        }
        return result
    }

    //遍历是否有需要的包名，获得已有的包名，若为空，表示都没有
    fun isInstall(context: Context, packageNameList: List<String>?): String {
        // Returns the first name, in packageNameList order, that is found among installed
        // packages. An empty result means none matched, the list was null or empty, or an
        // exception occurred.
        var existPackageName = ""
        try {
            if (packageNameList != null && packageNameList.isNotEmpty()) {
                val packageManager: PackageManager = context.packageManager
                val packageInfoList: List<PackageInfo>? =
                    packageManager.getInstalledPackages(0)
                val packageNames = ArrayList<String>()
                if (packageInfoList != null) {
                    for (index in packageInfoList.indices) {
                        packageNames.add(packageInfoList[index].packageName)
                    }
                }
                for (item in packageNameList) {
                    if (packageNames.contains(item)) {
                        existPackageName = item
                        break
                    }
                }
            }
        } catch (e: Exception) {

        }
        return existPackageName
    }

    //获取设备id
    fun getSysId(): String {
        var sysId = ""
        try {
            // Uses the application instance as context, so it needs no Context argument; any
            // failure gives an empty string.
            sysId = getUniqueID(BaseApp.instance);
        } catch (e: Exception) {
        }
        return sysId;
    }

    //判断通知是否打开
    fun isNotificationEnabled(context: Context): Boolean {
        // From KITKAT up, the compat library answers. Below it, the AppOpsManager check is reached
        // through reflection.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val notification: NotificationManagerCompat = NotificationManagerCompat.from(context)
            notification.areNotificationsEnabled()
        } else {
            try {
                val mAppOps: AppOpsManager =
                    context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val mInfo: ApplicationInfo = context.applicationInfo
                val mContext: Context = context.applicationContext
                val packageName: String = mContext.packageName
                val uid: Int = mInfo.uid
                val appOpsClass: Class<*> = Class.forName(AppOpsManager::class.java.name)
                val checkOpNoThrowMethod: Method =
                    appOpsClass.getMethod(
                        "checkOpNoThrow",
                        Integer.TYPE,
                        Integer.TYPE,
                        String::class.java
                    )
                val opPostNotificationValue: Field =
                    appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")


                // OP_POST_NOTIFICATION is static, so the argument to get is ignored. The returned
                // op code goes to checkOpNoThrow with the app's uid and package name, and only
                // MODE_ALLOWED counts as enabled.
                val value: Int = opPostNotificationValue.get(Int::class.javaPrimitiveType) as Int
                (checkOpNoThrowMethod.invoke(
                    mAppOps,
                    value,
                    uid,
                    packageName
                ) as Int) == AppOpsManager.MODE_ALLOWED

            } catch (e: Exception) {
                // Any reflection failure reports notifications as disabled.
                e.printStackTrace()
                false
            }
        }
    }

    //获取签名
    private fun getRawSignature(packageName: String?): Array<Signature>? {
        // Returns null for a null or empty name or a package that is not found. Otherwise it
        // returns the signatures requested with GET_SIGNATURES, read through BaseApp.instance.
        if (packageName != null && packageName.isNotEmpty()) {
            val context: Context = BaseApp.instance
            val pm: PackageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return null
            }
            return if (packageInfo == null) null else packageInfo.signatures
        }
        return null
    }

    //获取设备品牌
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    //获取设备支持的cpu_abi列表
    fun getSupportCpuAbi(): Array<String> {
        return Build.SUPPORTED_ABIS
    }

    //获取手机型号
    fun getSystemModel(): String {
        return Build.MODEL
    }

    //获取当前系统版本号
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    //获取SDK版本号
    fun get_sdk_int(): Int {
        return Build.VERSION.SDK_INT
    }

    //获取移动网络的接入点名称，非移动网络时返回wifi
    fun get_apn_string(context: Context): String {
        var name: String
        try {
            val manager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = manager.activeNetworkInfo
            // Preset so that no network, a non-mobile network, or a mobile network with no extra
            // info all report "wifi".
            name = "wifi"
            // For mobile, extraInfo carries the access point name.
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                val extra: String? = networkInfo.extraInfo
                if (extra != null) {
                    name = extra
                }
            }

        } catch (error: Exception) {
            error.printStackTrace()
            name = "wifi"
        }
        return name
    }

    //获取BSSID，路由器MAC地址
    fun get_bssid_addr(context: Context): String {
        try {
            val result: String? = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .connectionInfo.bssid
            if (result != null) {
                return result
            }
        } catch (error: Exception) {
        }
        // Returns the four-letter text "null", not a Kotlin null, when there is no BSSID or the
        // lookup throws.
        return "null"
    }

    //获取设备mac地址
    fun getMacAddress(): String {
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (network in interfaces) {
                // Only the interface named wlan0 (in any case) is used. If it has no hardware
                // address, the method returns an empty string without checking further interfaces.
                if (network.name.equals("wlan0", ignoreCase = true)) {
                    val macBytes: ByteArray = network.hardwareAddress ?: return ""
                    val res1: java.lang.StringBuilder = java.lang.StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon. For example,
                        // bytes 0x0A and 0x1B give "0A:1B:", and the trailing colon is removed
                        // below.
                        res1.append(String.format("%02X:", b))
                    }
                    if (res1.isNotEmpty()) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    return res1.toString()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return ""
    }

    //获取网络类型
    fun get_network_type(context: Context): Int {
        var type: Int
        try {
            val manager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, !! throws; that is caught and mapped to 0.
            type = manager.activeNetworkInfo!!.type
        } catch (error: Exception) {
            error.printStackTrace()
            type = 0
        }
        return type
    }

    //获取本机第一个非回环的IPv4地址
    fun get_proxy_ip(): String {
        try {
            val enumeration: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val enM: NetworkInterface = enumeration.nextElement()
                val enumAddr: Enumeration<InetAddress> = enM.inetAddresses
                while (enumAddr.hasMoreElements()) {
                    val inetAddress: InetAddress = enumAddr.nextElement()
                    // Interfaces and addresses are scanned in enumeration order, so the result is
                    // the first non-loopback IPv4 address of any interface, not necessarily the
                    // one in use.
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (error: SocketException) {
            error.printStackTrace()
        }
        return ""
    }

    //代理服务器端口号
    fun get_proxy_port(): Int {
        try {
            // A missing property (via !!) or a non-numeric value throws, which falls through to
            // -1.
            return System.getProperty("http.proxyPort")!!.toInt()
        } catch (error: Exception) {
        }
        return -1
    }

    //运营商的名称
    @SuppressLint("MissingPermission")
    fun get_sim_operator_name(context: Context): String? {
        var str: String? = null
        try {
            val manager: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
            str = manager.simOperatorName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return str
    }

    //wifi名称
    fun get_ssid_addr(context: Context): String? {
        var str: String? = null
        try {
            // Null comes back when the Wi-Fi service is missing, when it has no connection info,
            // or when an exception is thrown.
            val info: WifiInfo? = (context.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null).connectionInfo;
            if (info == null) {
                str = null
            } else {
                str = info.ssid
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return str
    }

    //获取状态栏高度
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        try {
            // Looks up the framework dimension by name. An id of 0 means it was not found, so the
            // result stays 0.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return result
    }
}
