/*
 * Proceeds with the request, and for any status other than exactly 200 (201 and 304 included)
 * shows a toast with the code. It then returns a synthetic HTTP/1.1 reply whose JSON body has
 * status "0" and a message naming the code. Callers therefore parse an error payload instead of
 * seeing an HTTP failure.
 */
package com.bramevia.libcommon.net.interceptor

import com.hjq.toast.ToastUtils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Turns any non-200 response into a 200 response carrying a JSON error body.
 */
class HandleAPIErrorInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // For example, a 404 shows "服务器异常404" and yields a body whose message ends in 404.
        return if (response.code != 200) {
            ToastUtils.show("服务器异常${response.code}")
            // The original reply is closed so its connection is released.
            response.close()
            // response.code is still read after close, because closing releases only the body.
            Response.Builder()
                    .code(200)
                    .protocol(Protocol.HTTP_1_1)
                    .message("NetConnectionException")
                    .body(
                            """
                        {
                        "status":"0",
                        "message":"APP HandleAPIErrorInterceptor服务器${response.code}"
                        }
                    """.trimIndent().toResponseBody("text/html; charset=utf-8".toMediaTypeOrNull())
                    )
                    .request(chain.request())
                    .build()
        } else response
    }
}
