/*
 * Supplies shared networking and threading objects through companion members. The thread pool is
 * created once, lazily. Each read of the two OkHttp clients or the Retrofit builder builds a new
 * object, because their getters have no backing field. The plain client only logs, while the other
 * also adds API, RC4, proxy-exception and Stetho interceptors.
 */
package com.bramevia.libcommon

import com.bramevia.libcommon.net.Api
import com.bramevia.libcommon.net.converter.GsonEncryptConverterFactory
import com.bramevia.libcommon.net.interceptor.APINetInterceptor
import com.bramevia.libcommon.net.interceptor.LoggerInterceptor
import com.bramevia.libcommon.net.interceptor.ProxyExceptionInterceptor
import com.bramevia.libcommon.net.interceptor.RC4EncryptInterceptor
import com.bramevia.libcommon.utils.GsonUtils
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class AppGlobal {
    companion object {

        /**
         * The pool is created on first access under a lock, so every caller shares one cached pool
         * that starts threads on demand and reuses idle ones.
         */
        @JvmStatic
        val executorService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Executors.newCachedThreadPool()
        }



        @JvmStatic
        val pureOkHttpClient: OkHttpClient
            get() {
                val builder = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                builder.addInterceptor(LoggerInterceptor(true, true))
                return builder.build()
            }
        @JvmStatic
        val okHttpClient: OkHttpClient
            get() {
                // Application interceptors run in the order added, so the logger, added last, sees
                // each request after the API, RC4 and proxy-exception interceptors change it.
                // Stetho runs later, at network level.
                val builder = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(APINetInterceptor())
                    .addInterceptor(RC4EncryptInterceptor("RC4_KEY_PLACEHOLDER"))
                    .addInterceptor(ProxyExceptionInterceptor())
                builder.addNetworkInterceptor(StethoInterceptor())
                    .addInterceptor(LoggerInterceptor(true, true))
                return builder.build()
            }
        @JvmStatic
        val retrofitBuilder: Retrofit.Builder
            get() {
                // Returns an unbuilt builder that uses the plain client. Converters are tried in
                // the order added, so scalar types are claimed before the Gson-encrypt converter.
                return Retrofit.Builder().baseUrl(Api.SERVICE_URL)
                    .client(pureOkHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(
                        GsonEncryptConverterFactory.create(
                            GsonUtils.gson,
                            null
                        )
                    )
            }
    }
}
