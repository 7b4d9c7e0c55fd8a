/*
 * Encrypts GET and POST requests that carry an X-Encrypt-RC4 header, using the RC4 helper and the
 * constructor key, then decrypts the reply body. The header value is put in front of the plaintext
 * before encryption. For a GET, the query parameters are rebuilt into a name=value string whose
 * ciphertext replaces the query; for a POST, the body text is encrypted into a new JSON-typed
 * body. The response is read in full, decrypted and returned with an application/json body, and
 * every caught crypto exception or null result becomes an EncryptionException.
 */
package com.bramevia.libcommon.net.interceptor

import com.bramevia.libcommon.net.converter.EncryptionException
import com.bramevia.libcommon.utils.RC4
import com.orhanobut.logger.Logger
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * @Description:  RC4 加解密拦截器
 */
class RC4EncryptInterceptor(val key: String) : Interceptor {
    companion object {
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
        private val UTF_8 = Charset.forName("UTF-8")
        /**
         * Pulls the entire body into the source buffer and decodes a clone of it, using the
         * charset from the content type or UTF-8 when there is none. A null body gives null, which
         * intercept treats as a decryption failure.
         */
        private fun convertResponseBody(body: ResponseBody?): String? {
            if (body == null) return null
            val source = body.source()
            source.request(Long.MAX_VALUE)
            val buffer = source.buffer
            var charset = UTF_8
            val type = body.contentType()
            if (null != type) {
                charset = type.charset(UTF_8)!!
            }
            val cloned = buffer.clone()
            return cloned.readString(charset)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var origin = chain.request()
        // An absent header and an empty one both give "", so either way the request goes through
        // unchanged and its response is not decrypted.
        val encryptFlag:String = origin.header("X-Encrypt-RC4")?:""
        if (encryptFlag.isEmpty()) return chain.proceed(origin)
        if (origin.method != "GET" && origin.method != "POST") {
            return chain.proceed(origin)
        }
        Logger.d("request encrypt or decrypt start")
        if (origin.method == "GET") {
            val originalHttpUrl = origin.url
            var encryStr: String? = ""
            try {
                // For a header value F and parameters a=1&b=2, the plaintext is Fa=1&b=2.
                encryStr = RC4.encry_RC4_string(encryptFlag+wrapGetRequest(originalHttpUrl), key)
            } catch (e: NoSuchAlgorithmException) {
                throw EncryptionException(e.message)
            } catch (e: InvalidKeySpecException) {
                throw EncryptionException(e.message)
            } catch (e: NoSuchPaddingException) {
                throw EncryptionException(e.message)
            } catch (e: InvalidAlgorithmParameterException) {
                throw EncryptionException(e.message)
            } catch (e: InvalidKeyException) {
                throw EncryptionException(e.message)
            } catch (e: BadPaddingException) {
                throw EncryptionException(e.message)
            } catch (e: IllegalBlockSizeException) {
                throw EncryptionException(e.message)
            }
            if (null == encryStr) {
                throw EncryptionException("fail to encrypt request")
            }
            // query replaces the whole query string with the ciphertext, so the original
            // parameters no longer appear in the URL.
            val url = originalHttpUrl.newBuilder()
                .query(encryStr)
                .build()
            origin = origin.newBuilder()
                .url(url)
                .build()
        } else if (origin.method == "POST") {
            val originBody = origin.body
            // A POST without a body is sent as is, yet its response still goes through decryption
            // below.
            if (null != originBody) {
                var encryStr: String? = ""
                try {
                    encryStr = RC4.encry_RC4_string(encryptFlag+wrapPostRequest(originBody), key)
                } catch (e: NoSuchAlgorithmException) {
                    throw EncryptionException(e.message)
                } catch (e: InvalidKeySpecException) {
                    throw EncryptionException(e.message)
                } catch (e: NoSuchPaddingException) {
                    throw EncryptionException(e.message)
                } catch (e: InvalidAlgorithmParameterException) {
                    throw EncryptionException(e.message)
                } catch (e: InvalidKeyException) {
                    throw EncryptionException(e.message)
                } catch (e: BadPaddingException) {
                    throw EncryptionException(e.message)
                } catch (e: IllegalBlockSizeException) {
                    throw EncryptionException(e.message)
                }
                if (null == encryStr) {
                    throw EncryptionException("fail to encrypt request")
                }
                // The new body is typed application/json with UTF-8, whatever the original content
                // type was.
                val requestBody = encryStr.toRequestBody(MEDIA_TYPE)
                origin = origin.newBuilder()
                    .post(requestBody)
                    .build()
            }
        }
        // The response is decrypted whatever its status code.
        val response = chain.proceed(origin)
        val responseText = convertResponseBody(response.body)
        if (null == responseText) {
            throw EncryptionException("fail to decrypt response")
        }
        val decryStr: String? = try {
            RC4.decry_RC4(responseText, key)
        } catch (e: NoSuchAlgorithmException) {
            throw EncryptionException(e.message)
        } catch (e: InvalidKeySpecException) {
            throw EncryptionException(e.message)
        } catch (e: NoSuchPaddingException) {
            throw EncryptionException(e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            throw EncryptionException(e.message)
        } catch (e: InvalidKeyException) {
            throw EncryptionException(e.message)
        } catch (e: BadPaddingException) {
            throw EncryptionException(e.message)
        } catch (e: IllegalBlockSizeException) {
            throw EncryptionException(e.message)
        }
        if (null == decryStr) {
            throw EncryptionException("fail to decrypt response")
        }
        // Only the body is replaced; newBuilder copies the code, headers and other fields from the
        // network response.
        val newResponse = response.newBuilder()
            .body(decryStr.toResponseBody("application/json".toMediaType()))
            .build()
        Logger.d("response decrypt result finish")
        return newResponse
    }

    /**
     * Joins each distinct parameter name with its first value as name=value pairs separated by &,
     * then drops the trailing &. A name without a value becomes name=, so ?a=1&b&a=3 yields
     * a=1&b=, and no parameters give an empty string.
     */
    private fun wrapGetRequest(requestUrl: HttpUrl): String {
        val param = StringBuilder()
        for (name in requestUrl.queryParameterNames) {
            param.append("$name=${requestUrl.queryParameter(name)?:""}")
            param.append("&")
        }
        if (param.isNotEmpty()) {
            param.deleteCharAt(param.length - 1)
        }
        return param.toString()
    }

    @Throws(EOFException::class)
    private fun wrapPostRequest(requestBody: RequestBody): String {
        val buffer: Buffer = Buffer()
        try {
            requestBody.writeTo(buffer)
        } catch (e: IOException) {
            return ""
        }
        val type = requestBody.contentType()
        val charset = if (null != type) {
            type.charset(UTF_8)
        } else {
            UTF_8
        }
        return buffer.readString(charset!!)
    }
}
