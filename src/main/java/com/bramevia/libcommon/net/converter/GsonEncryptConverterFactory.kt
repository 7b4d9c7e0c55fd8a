/*
 * Builds Gson-based request and response converters for any type, passing the same Gson and
 * optional Encryption to both. When an Encryption is given, the response converter decrypts the
 * body text before parsing; with none, it parses plain text. Instances come only from the create
 * overloads, which default to a fresh Gson and no encryption.
 */
package com.bramevia.libcommon.net.converter

import com.quamedex.libcommon.net.converter.GsonRequestBodyConverter
import com.bramevia.libcommon.utils.Encryption
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 对需要解码或者需要解码的参数采用加密解密
 */
class GsonEncryptConverterFactory private constructor(
     val gson: Gson,
    val encryption:Encryption?
) : Converter.Factory() {
    companion object {
        fun create(): GsonEncryptConverterFactory {
            return create(Gson(), null)
        }

        fun create(gson: Gson?): GsonEncryptConverterFactory {
            return create(gson, null)
        }

        fun create(gson: Gson?, encryption: Encryption?): GsonEncryptConverterFactory {
            // A null Gson is rejected with IllegalArgumentException, so the factory always holds a
            // Gson.
            return GsonEncryptConverterFactory(gson ?: throw IllegalArgumentException("GSON MUST BE NULL"),encryption)
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Both converter methods return non-null for every type, so Retrofit never reaches
        // converter factories registered after this one.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonRequestBodyConverter(gson, adapter,encryption)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonResponseBodyConverter(gson, adapter,encryption)
    }

}
