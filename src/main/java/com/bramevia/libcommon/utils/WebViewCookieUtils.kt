package com.bramevia.libcommon.utils

import android.content.Context
import android.webkit.CookieManager

object WebViewCookieUtils {

    /**
     * Sets one cookie ("name=value") for the url in the cookie store the web view reads, and
     * writes it through to storage.
     */
    @JvmStatic
    fun synCookies(context: Context, url: String, cookie: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, cookie)
        cookieManager.flush()
    }
}
