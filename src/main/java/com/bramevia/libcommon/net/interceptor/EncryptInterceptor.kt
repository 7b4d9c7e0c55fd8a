/*
 * Encrypts the parameters of GET and POST requests that carry a non-empty X-Encrypt header, and
 * decrypts their replies with the injected Encryption. For GET, the query parameters are joined
 * into a key=value&... string, encrypted and set as the new raw query. For POST, the whole body is
 * read as text, encrypted and sent as a JSON body. The reply is read in full, decrypted and handed
 * on as an application/json body. Each listed crypto exception, and a null encryption or
 * decryption result, surfaces as an EncryptionException.
 */
package com.bramevia.libcommon.net.interceptor

import com.bramevia.libcommon.net.converter.EncryptionException
import com.bramevia.libcommon.utils.Encryption
import com.orhanobut.logger.Logger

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
 * The same Encryption instance encrypts outgoing text and decrypts the reply of every flagged GET
 * or POST.
 */
class EncryptInterceptor(val encryption: Encryption) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return encryptOrNot(chain)
    }

    private fun encryptOrNot(chain: Interceptor.Chain): Response {
        // only requests carrying the X-Encrypt header are encrypted
        var request = chain.request()
        // Any non-empty value enables this path, and the header stays on the request that is sent.
        val enable = request.header("X-Encrypt")
        if (enable.isNullOrEmpty()) {
            return chain.proceed(request)
        }

        // Flagged requests with other methods go through the else branch unchanged, and their
        // replies are not decrypted.
        if ("GET" == request.method || "POST" == request.method) {
            Logger.d("request encrypt or decrypt start")
            if ("GET" == request.method) {
                val url = request.url
                val query: String?
                try {
                    // wrapGetRequest uses decoded values, so the plaintext being encrypted holds
                    // unescaped characters.
                    query = encryption.encrypt(wrapGetRequest(url))
                    Logger.d("request encrypt result:$query")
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
                if (query == null) {
                    throw EncryptionException("fail to encrypt request")
                }
                // query() makes the encrypted text the entire query, dropping every original
                // parameter. HttpUrl percent-encodes any characters not allowed in a query.
                val newUrl = url.newBuilder().query(query).build()
                request = request.newBuilder().url(newUrl).build()
            } else if ("POST" == request.method) {
                val body = request.body
                // A POST without a body is sent unencrypted, but its reply still goes through
                // decryption below.
                if (body != null) {
                    val requestParam: String?
                    try {
                        // The body is read in its serialized form, so a FormBody is encrypted as
                        // its url-encoded text rather than field by field.
                        requestParam = encryption.encrypt(wrapPostRequest(body))
                        Logger.d("request encrypt result:$requestParam")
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
                    if (requestParam == null) {
                        throw EncryptionException("fail to encrypt request")
                    }
                    // The replacement body is always typed as UTF-8 JSON, whatever the original
                    // content type was.
                    request = request.newBuilder().post(requestParam.toRequestBody(MEDIA_TYPE)).build()
                }
            }
            Logger.d("request encrypt request finish:$request")
        } else {
            return chain.proceed(request)
        }
        // Decryption runs whatever the status code, so an error reply's body is also passed to
        // decrypt.
        var response = chain.proceed(request)
        // A missing body makes convertResponseBody return null, which ends the call with an
        // EncryptionException.
        val responseParam = convertResponseBody(response.body)
        if (responseParam == null) {
            throw EncryptionException("fail to decrypt response")
        }
        val responseBody: String?
        try {
            responseBody = encryption.decrypt(responseParam)
            Logger.d("response decrypt result:$responseBody")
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
        if (responseBody == null) {
            throw EncryptionException("fail to decrypt response")
        }
        // The content type is set to application/json regardless of what the server declared.
        response = response.newBuilder().body(responseBody.toResponseBody("application/json".toMediaType())).build()
        Logger.d("response decrypt result finish:$response")
        return response
    }

    /**
     * Joins distinct query names with their first decoded value in order of first appearance, so
     * ?b=2&a=1&b=3 gives "b=2&a=1", and a name without a value gives "name=". The trailing '&' is
     * removed. With no parameters the result is empty and is still encrypted.
     */
    private fun wrapGetRequest(requestUrl: HttpUrl): String {
        val encryptParam = StringBuilder()
        for (key in requestUrl.queryParameterNames) {
            encryptParam
                    .append(key).append('=')
                    .append(requestUrl.queryParameter(key) ?: "")
            encryptParam.append("&")
        }
        if (encryptParam.isNotEmpty()) {
            encryptParam.deleteCharAt(encryptParam.length - 1)
        }
        return encryptParam.toString()
    }

    /**
     * If writing the body throws IOException, an empty string is encrypted instead of failing the
     * call. The body's declared charset is used, or UTF-8 when it names none.
     */
    private fun wrapPostRequest(requestBody: RequestBody): String {
        val buffer = Buffer()
        try {
            requestBody.writeTo(buffer)
        } catch (e: IOException) {
            return ""
        }
        val contentType = requestBody.contentType()
        val charset = contentType?.charset(UTF_8) ?: UTF_8
        return buffer.readString(charset)
    }

    companion object {
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
        private val UTF_8 = Charset.forName("UTF-8")
        /**
         * Returns null only for a missing body. The charset comes from the content type and falls
         * back to UTF-8.
         */
        private fun convertResponseBody(value: ResponseBody?): String? {
            if (value == null) {
                return null
            }
            val source = value.source()
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer
            var charset: Charset? = UTF_8
            val contentType = value.contentType()
            if (contentType != null) {
                charset = contentType.charset(UTF_8)
            }
            charset = charset ?: UTF_8
            // Reading from a clone leaves the buffered bytes in the source, so the body can still
            // be consumed afterwards.
            return buffer.clone().readString(charset)
        }
    }
}
