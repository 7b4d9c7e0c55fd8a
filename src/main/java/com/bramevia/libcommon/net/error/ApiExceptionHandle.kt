/*
 * Maps any Throwable caught around a network call to an ApiError. Retrofit HTTP failures, JSON and
 * parse failures, and the listed connection, SSL, timeout and unknown-host failures each get a
 * fixed ERROR entry, and anything else falls under UNKNOWN.
 */
package com.bramevia.libcommon.net.error

import android.net.ParseException
import android.util.Log

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import org.json.JSONException

import retrofit2.HttpException

object ApiExceptionHandle {
    @JvmStatic
    fun handleException(e: Throwable): ApiError {
        // The full stack trace is printed to standard output before mapping, so every handled
        // error shows up there.
        println(Log.getStackTraceString(e))
        // For an unlisted type, such as an IllegalStateException("boom"), the result keeps
        // ERROR.UNKNOWN.code with errMsg "boom"; a null or empty message falls back to UNKNOWN's
        // own text.
        return when (e) {
            is HttpException -> ApiError(ERROR.HTTP_ERROR)
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException,
            is EOFException -> ApiError(ERROR.PARSE_ERROR)
            is ConnectException -> ApiError(ERROR.NETWORK_ERROR)
            is SSLException -> ApiError(ERROR.SSL_ERROR)
            is SocketTimeoutException -> ApiError(ERROR.TIMEOUT_ERROR)
            is UnknownHostException -> ApiError(ERROR.TIMEOUT_ERROR)
            else -> if (e.message.isNullOrEmpty()) ApiError(ERROR.UNKNOWN)
            else ApiError(ERROR.UNKNOWN.code, e.message!!)
        }
    }

}
