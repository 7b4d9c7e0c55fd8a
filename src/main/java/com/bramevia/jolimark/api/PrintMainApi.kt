/*
 * Declares a Retrofit GET endpoint that takes a query map, and a shared service created lazily
 * from AppGlobal's Retrofit builder.
 */
package com.bramevia.jolimark.api

import com.bramevia.libcommon.AppGlobal
import retrofit2.http.GET
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface PrintMainApi {

    //获取打印数据
    @GET("zz_DustControl/stampRecord")
    suspend fun requestPrintData(@QueryMap map: Map<String, Any>): Any

    companion object {
        val service: PrintMainApi by lazy { AppGlobal.retrofitBuilder.build().create(PrintMainApi::class.java) }
    }

}
