/*
 * Rewrites each outgoing request before it is sent. For GET it reads the query parameters, and for
 * POST the fields of a FormBody, into a map. When the lowercased URL contains "appv3" it adds
 * system=1. It then writes the map back as query parameters or as a fresh form body. Other
 * methods, and POSTs whose body is not a FormBody, keep their parameters as they were. Every
 * request then gets the headers from getApiExtraHeaders, which returns an empty map here, so no
 * header is added.
 */
package com.bramevia.libcommon.net.interceptor

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Proceeds exactly once with the rewritten request and never short-circuits the chain.
 */
class APINetInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = generateNewRequest(request)
        return chain.proceed(newRequest)
    }

    companion object {
        private fun generateNewRequest(originalRequest: Request): Request {
            val url = originalRequest.url
            val builder = originalRequest.newBuilder()
            // PUT, DELETE and other methods skip parameter handling but still pass through the
            // header step below.
            if ("GET" == originalRequest.method || "POST" == originalRequest.method) {
                var requestParams: MutableMap<String, String>? = null
                if ("GET" == originalRequest.method) {
                    requestParams = wrapRequestParams(url)
                } else if ("POST" == originalRequest.method) {
                    val form = originalRequest.body
                    // JSON or multipart POST bodies are not FormBody, so requestParams stays null
                    // and the body goes on unchanged.
                    if (form is FormBody) {
                        requestParams = wrapRequestParams(form)
                    }
                }
                if (requestParams != null) {
                    // The HashMap copy is mutable so "system" can be added. Its iteration order,
                    // not the original order, decides the order of the rebuilt query or form
                    // fields.
                    // GET values come already decoded; only the encoded form values are decoded.
                    requestParams = HashMap(if ("POST" == originalRequest.method) decodeRequestParams(requestParams) else requestParams)
                    // The match runs on the whole lowercased URL, so "AppV3" in the host, path or
                    // query also triggers it.
                    val strUrl = url.toUrl().toString().lowercase()
                    if (strUrl.contains("appv3")) {
                        requestParams["system"] = "1"
                    }
                    if ("GET" == originalRequest.method) {
                        val urlBuilder = url.newBuilder()
                        // setQueryParameter replaces all values of a key. For "?a=1&a=2" the map
                        // holds a=1, so the rebuilt URL carries only a=1.
                        for ((key, value) in requestParams.entries) {
                            urlBuilder.setQueryParameter(key, value)
                        }
                        builder.url(urlBuilder.build())
                    } else if ("POST" == originalRequest.method) {
                        // The new FormBody replaces the original one. add encodes the values
                        // decoded above again when the body is written.
                        val bodyBuilder = FormBody.Builder()
                        for ((key, value) in requestParams.entries) {
                            bodyBuilder.add(key, value)
                        }
                        builder.post(bodyBuilder.build())
                    }
                }
            }
            // header() replaces any existing header of the same name rather than appending.
            val customHeaders = getApiExtraHeaders()
            for ((key, value) in customHeaders.entries) {
                builder.header(key, value)
            }
            return builder.build()
        }

        /**
         * Copies the string map into an insertion-ordered map of Any values, keeping each key's
         * position.
         */
        private fun toSuperObjectMaps(params: Map<String, String>): Map<String, Any> {
            val objectMap: MutableMap<String, Any> = LinkedHashMap()
            for ((key, value) in params.entries) {
                objectMap[key] = value
            }
            return objectMap
        }

        private fun getApiExtraHeaders(): Map<String, String> {
            return HashMap()
        }

        /**
         * Keeps the first value of each distinct query name, already percent-decoded by HttpUrl. A
         * name with no value, as in "?a", maps to an empty string.
         */
        private fun wrapRequestParams(requestUrl: HttpUrl): MutableMap<String, String> {
            val requestParams: MutableMap<String, String> = LinkedHashMap()
            for (key in requestUrl.queryParameterNames) {
                requestParams[key] = requestUrl.queryParameter(key) ?: ""
            }
            return requestParams
        }

        private fun wrapRequestParams(formBody: FormBody?): MutableMap<String, String> {
            val requestParams: MutableMap<String, String> = LinkedHashMap()
            if (formBody == null) {
                return requestParams
            }
            // Names and values are taken in encoded form. For a repeated field such as a=1&a=2,
            // the later value overwrites the earlier one, so a=2 is kept at the first position.
            for (i in 0 until formBody.size) {
                requestParams[ formBody.encodedName(i) ] = formBody.encodedValue(i)
            }
            return requestParams
        }

        /**
         * Only values are decoded and keys stay as they are. URLDecoder turns '+' into a space and
         * %XX escapes into UTF-8 bytes, so "a%2Bb+c" becomes "a+b c".
         */
        private fun decodeRequestParams(requestParams: Map<String, String>): Map<String, String> {
            // An empty map is returned as is, without a copy.
            if (requestParams.isEmpty()) {
                return requestParams
            }
            val resp: MutableMap<String, String> = LinkedHashMap()
            // If UTF-8 were reported unsupported, the entries decoded so far are returned. A
            // malformed escape throws IllegalArgumentException, which is not caught here.
            try {
                for ((key, value) in requestParams.entries) {
                    resp[key] = URLDecoder.decode(value, "UTF-8")
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return resp
        }
    }
}
