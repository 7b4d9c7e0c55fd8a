package com.bramevia.libcommon.utils

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager

object WebViewCookieUtils {

    /**
     * Sets one cookie ("name=value") for the url in the cookie store the web view reads, and
     * writes it through to storage. A url with no host (such as the javascript: urls the web view
     * client loads) names no site to keep a cookie for, so nothing is set.
     */
    @JvmStatic
    fun synCookies(context: Context, url: String, cookie: String) {
        if (Uri.parse(url).host.isNullOrEmpty()) return
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, cookie)
        cookieManager.flush()
    }
}
