package com.bramevia.libcommon.net.interceptor

import android.text.TextUtils
import com.orhanobut.logger.Logger
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * @Description:  网络请求拦截器
 * */
class LoggerInterceptor(private val showRquestBody: Boolean, private val showResponseBody: Boolean)  : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logForRequest(request)
        val response = chain.proceed(request)
        return logForResponse(response)
    }

    /**
     * Builds one log line from the url, code, protocol and a non-empty message. A textual body is
     * appended and logged at error level. A response with no body or a non-textual type is logged
     * at debug level with these fields only.
     */
    private fun logForResponse(response: Response): Response {
        if (showResponseBody) {
            val msg = StringBuilder()
            msg.append("response => ")

            msg.append("[url = ${response.request.url}]")
            msg.append("[code = ${response.code}]")
            msg.append("[protocol = ${response.protocol}]")
            if (!TextUtils.isEmpty(response.message)) {
                msg.append("[message = ${response.message}]")
            }
            val responseBody = response.body
            if (responseBody != null && isParseable(responseBody.contentType())) {
                msg.append("[mediaType = ${responseBody.contentType()}]")
                try {
                    val clone = response.newBuilder().build()
                    val clonedBody = clone.body
                    if (clonedBody != null) {
                        val source = clonedBody.source()
                        // Requesting Long.MAX_VALUE pulls the whole body into the source buffer,
                        // and reading a clone of that buffer leaves the buffered bytes in place
                        // for whoever consumes the response next.
                        source.request(Long.MAX_VALUE)
                        val buffer = source.buffer.clone()
                        var result = buffer.readString(Charsets.UTF_8)
                        val mUrl = response.request.url.toString().lowercase()
                        // Matching is on the lower-cased full URL, so a query string containing
                        // appv2 also triggers decoding.
                        if (mUrl.contains("appv2")) { //为接口V2进行unicode解码操作
                            result = unicodeDecode(result)
                        }
                        msg.append("\n $result")
                    }
                } catch (e: Exception) {
                    msg.append("\n [body = error -> ${e.message}]")
                }
                Logger.e(msg.toString())
                return response
            }
            Logger.d(msg.toString())
        }
        return response
    }

    /**
     * Logs only requests whose body has a content type, so a plain GET is never logged. Any
     * exception while formatting is printed and swallowed here rather than passed to the chain.
     */
    private fun logForRequest(request: Request) {
        try {
            val url = request.url.toString()
            val headers = request.headers

            if (showRquestBody) {
                val requestBody = request.body
                if (requestBody != null) {
                    val mediaType = requestBody.contentType()
                    if (mediaType != null) {
                        Logger.e("request => $url" + "?" + bodyToString(request)
                            + "[method = ${request.method}]" + "[url = $url]"
                            + "[headers = $headers]" + "[mediaType = $mediaType]")
                    }
                }
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Writes the body into a fresh Buffer and reads it as UTF-8 whatever charset is declared; an
     * IOException while writing yields a fixed placeholder text instead.
     */
    private fun bodyToString(request: Request): String {
        var result: String
        try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            val  requestBody = copy.body
            requestBody?.writeTo(buffer)
            result = buffer.readUtf8()
        } catch (e: IOException) {
            result = "something error when show requestBody"
        }
        return result
    }


    companion object {
        /**
         * Accepts a type of text, or a subtype containing plain, json, x-www-form-urlencoded, html
         * or xml. For example, application/json; charset=utf-8 passes through its subtype json,
         * while image/png fails every check and null fails at once.
         */
        fun isParseable(mediaType: MediaType?): Boolean {
            if (mediaType?.type == null) return false
            return (isText(mediaType) || isPlain(mediaType)
                    || isJson(mediaType) || isForm(mediaType)
                    || isHtml(mediaType)
                    || isXml(mediaType))
        }

        fun isText(mediaType: MediaType?): Boolean {
            return if (mediaType?.type == null) false else mediaType.type == "text"
        }

        fun isPlain(mediaType: MediaType?): Boolean {
            return if (mediaType?.subtype == null) false else mediaType.subtype
                .lowercase().contains("plain")
        }

        fun isJson(mediaType: MediaType?): Boolean {
            return if (mediaType?.subtype == null) false else mediaType.subtype
                .lowercase().contains("json")
        }

        fun isXml(mediaType: MediaType?): Boolean {
            return if (mediaType?.subtype == null) false else mediaType.subtype
                .lowercase().contains("xml")
        }

        fun isHtml(mediaType: MediaType?): Boolean {
            return if (mediaType?.subtype == null) false else mediaType.subtype
                .lowercase().contains("html")
        }

        fun isForm(mediaType: MediaType?): Boolean {
            return if (mediaType?.subtype == null) false else mediaType.subtype
                .lowercase().contains("x-www-form-urlencoded")
        }

        /**
         * unicode 解码
         *
         * @param unicodeStr
         * @return 解码后的字符串
         */
        fun unicodeDecode(unicodeStr: String?): String {
            if (unicodeStr == null) {
                return ""
            }
            val len = unicodeStr.length
            val retBuf = StringBuffer()
            var i = 0
            while (i < len) {
                if (unicodeStr[i] == '\\' && i < len - 5 && (unicodeStr[i + 1] == 'u' || unicodeStr[i + 1] == 'U')) {
                    try {
                        val theChar = unicodeStr.substring(i + 2, i + 6).toInt(16)
                        retBuf.append(theChar.toChar())
                        i += 6
                        continue
                    } catch (nfe: NumberFormatException) {
                    }
                }
                retBuf.append(unicodeStr[i])
                i++
            }
            return retBuf.toString()
        }
    }
}
