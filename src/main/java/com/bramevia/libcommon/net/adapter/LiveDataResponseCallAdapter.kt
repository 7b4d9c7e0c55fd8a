/*
 * Adapts a Retrofit Call into LiveData: the request is enqueued only inside the invoked hook of an
 * AtomicLiveData, and each callback posts one value. A successful response posts the parsed body.
 * A transport failure, a non-2xx response, or an exception while posting the body is turned into
 * an ApiResponse with status API_INTERNAL_ERROR and a message, then cast to T. So callers can only
 * read those errors when T is an ApiResponse type.
 */
package com.bramevia.libcommon.net.adapter

import androidx.lifecycle.LiveData
import com.bramevia.libcommon.net.API_INTERNAL_ERROR
import com.bramevia.libcommon.net.ApiResponse
import com.bramevia.libcommon.net.error.ApiExceptionHandle
import com.orhanobut.logger.Logger
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

class LiveDataResponseCallAdapter<T>(private val responseType: Type) : CallAdapter<T, LiveData<T>> {

    /**
     * Returns the body type Retrofit's converter must produce; whoever builds this adapter
     * supplies it.
     */
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<T>): LiveData<T> {
        return object : AtomicLiveData<T>(){
            override fun invoked() {
                call.enqueue(object : Callback<T> {
                    override fun onFailure(call: Call<T>, throwable: Throwable) {
                        // The throwable is mapped to a code and message, which are used for the
                        // log line and for the error response's message.
                        val ex = ApiExceptionHandle.handleException(throwable)
                        Logger.e("${ex.code}:${ex.errMsg}")
                        val apiResponse: ApiResponse<*> = ApiResponse<Any>().apply {
                            status = API_INTERNAL_ERROR
                            message = ex.errMsg
                            data = null
                        }
                        // postValue is used because LiveData allows it from any thread, and
                        // Retrofit callbacks need not run on the main thread.
                        postValue(apiResponse as T)
                    }

                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        if (response.isSuccessful) {
                            try {
                                postValue(response.body())
                            } catch (e: Exception) {
                                val error: ApiResponse<*> = ApiResponse<Any>().apply {
                                    status = API_INTERNAL_ERROR
                                    message = e.message
                                    data = null
                                }
                                postValue(error as T)
                            }
                        } else {
                            val error: ApiResponse<*> = ApiResponse<Any>().apply {
                                status = API_INTERNAL_ERROR
                                // The HTTP reason phrase becomes the message; the error body
                                // itself is never read here.
                                message = response.message()
                                data = null
                            }
                            postValue(error as T)
                        }
                    }
                })
            }

        }
    }


}
