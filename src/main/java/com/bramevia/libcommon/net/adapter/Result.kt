package com.bramevia.libcommon.net.adapter

import retrofit2.Response

/**
 * Outcome of a call: the HTTP response when one came back, otherwise the failure.
 */
class Result<T> private constructor(val response: Response<T>?, val error: Throwable?) {
    companion object {
        fun <T> response(response: Response<T>): Result<T> = Result(response, null)

        fun <T> error(error: Throwable): Result<T> = Result(null, error)
    }
}
