/*
 * Checks network availability and whether a WiFi proxy is set, using the current context, before
 * each call. With a usable connection the request proceeds and an IOException becomes a synthetic
 * response. Otherwise a toast is shown and the same kind of synthetic response is returned without
 * touching the network.
 */
package com.bramevia.libcommon.net.interceptor

import com.bramevia.libcommon.R
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.extension.strById
import com.bramevia.libcommon.extension.toast
import com.bramevia.libcommon.utils.NetUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * @Description:  ProxyException 拦截器
 * */
class ProxyExceptionInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (NetUtil.isNetworkAvailable(DFContextPotion.currentContext) && !NetUtil.isWifiProxy(DFContextPotion.currentContext)) {
            return try {
                chain.proceed(chain.request())
            } catch (e: IOException) {
                e.printStackTrace()
                val error = strById(DFContextPotion.currentContext, R.string.neterror)
                // Swallowing the exception lets the call complete normally, with the error text
                // carried in the body.
                generatePseudoResponse(error, chain)
            }
        } else {
            // 无网络连接或使用 WIFI 代理时提示
            if (NetUtil.isWifiProxy(DFContextPotion.currentContext)) {
                toast(strById(DFContextPotion.currentContext, R.string.proxy_neterror))
            } else {
                toast(strById(DFContextPotion.currentContext, R.string.neterror))
            }
            val error = strById(DFContextPotion.currentContext, if (NetUtil.isWifiProxy(DFContextPotion.currentContext)) R.string.proxy_neterror else R.string.neterror)
            return generatePseudoResponse(error, chain)
        }
    }

    /*
    * 构造携带 error 信息的伪响应
    * */
    private fun generatePseudoResponse(error: String, chain: Interceptor.Chain): Response {
        // The fake response has code 200 and a JSON-shaped body such as
        // {"status":"-99","message":"<text>"}, though its media type says text/html.
        return Response.Builder().code(200).protocol(Protocol.HTTP_1_1)
            .message("ProxyException").body(("{\"status\":\"-99\",\"message\":\"" + error + "\"}")
                .toResponseBody("text/html; charset=utf-8".toMediaTypeOrNull())).request(chain.request()).build()
    }
}
