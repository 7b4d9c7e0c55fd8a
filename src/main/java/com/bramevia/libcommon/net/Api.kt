/*
 * Retrofit endpoint for file downloads, plus the base URL and two lazily built services.
 * SERVICE_URL is read from config when the companion loads. Each service is created once under a
 * lock, on first read, by giving the shared Retrofit builder a copy of an AppGlobal client with
 * 30-second connect and read timeouts.
 */
package com.bramevia.libcommon.net

import com.bramevia.libcommon.AppGlobal
import com.bramevia.libcommon.utils.Util
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {

    companion object {
        /**同时支持http和https, android需要在Manifest的application中设置 android:usesCleartextTraffic="true" */
        const val TEST_SERVICE = "http://192.168.0.138:8080/"
        const val FINAL_SERVICE = "http://192.168.0.138:8080/"
        /**
         * Both constants hold the same address; service_url in config/config.properties overrides it.
         */
        val SERVICE_URL: String = Util.getConfig().getProperty("service_url", FINAL_SERVICE)

        @JvmStatic
        val ioApiService: Api by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AppGlobal.retrofitBuilder.client(
                AppGlobal.okHttpClient.newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build()
            ).build().create(Api::class.java)
        }

        /**
         * Same as ioApiService, but built on pureOkHttpClient instead of okHttpClient.
         */
        @JvmStatic
        val pureIOApiService:Api by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            AppGlobal.retrofitBuilder.client(AppGlobal.pureOkHttpClient.newBuilder()
                .connectTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS).build()).build().create(Api::class.java)
        }
    }

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String):Call<ResponseBody>
}
