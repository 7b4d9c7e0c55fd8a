package com.bramevia.libcommon.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True when an HTTP proxy (such as one set on the Wi-Fi) is in use: a host and a port are set.
     */
    fun isWifiProxy(context: Context): Boolean {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
        return !host.isNullOrEmpty() && port != -1
    }
}
