/*
 * Holds one shared Gson instance and wraps its serialisation and parsing so that bad input yields
 * an empty string or null instead of an exception. The instance is created on first use under a
 * lock. It writes null fields explicitly and serialises complex map keys as JSON arrays rather
 * than strings.
 */
package com.bramevia.libcommon.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException

import java.io.Reader
import java.lang.reflect.Type

import kotlin.LazyThreadSafetyMode

object GsonUtils {
    @JvmStatic
    val gson: Gson by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        GsonBuilder()
            .serializeNulls()
            .enableComplexMapKeySerialization()
            .create();
    }

    /**
     * Null input gives an empty string. Only JsonSyntaxException is caught, so other Gson errors
     * still propagate.
     */
    fun toJson(obj: Any?): String {
        var result = ""
        if(obj == null) return result
        result = try{
            gson.toJson(obj)
        }catch (error: JsonSyntaxException){
            ""
        }
        return result
    }

    fun <T>fromJson(json: String?, type: Class<T>): T? {
        var o: T? = null
        // Null or empty text returns null without calling Gson. Malformed JSON also returns null,
        // so callers cannot tell the two cases apart.
        if(json.isNullOrEmpty()) return o
        o = try {
            gson.fromJson(json, type)
        }catch (error: JsonSyntaxException){
            null
        }
        return o
    }

    /**
     * Same as the Class overload but takes a Type, so generic targets such as a parameterised list
     * type can be parsed; T is not checked against that type.
     */
    fun <T>fromJson(json: String?, type: Type): T? {
        var o: T? = null
        if(json.isNullOrEmpty()) return o
        o = try {
            gson.fromJson(json, type)
        }catch (error: JsonSyntaxException){
            null
        }
        return o
    }

    fun <T>fromJson(reader: Reader?, type: Class<T>): T? {
        var o: T? = null
        // Nothing here closes the reader; the caller keeps ownership of it.
        if(reader == null) return o
        o = try {
            gson.fromJson(reader, type)
        }catch (error: JsonSyntaxException){
            null
        }
        return o
    }

    fun <T>fromJson(reader: Reader?, type: Type): T? {
        var o: T? = null
        if(reader == null) return o
        o = try {
            gson.fromJson(reader, type)
        }catch (error: JsonSyntaxException){
            null
        }
        return o
    }

    fun <T>fromJson(element: JsonElement?, type: Class<T>): T? {
        var o: T? = null
        if(element == null) return o
        o = try {
            gson.fromJson(element, type)
        }catch (error: JsonSyntaxException){
            null
        }
        return o
    }

    fun <T>fromJson(element: JsonElement?, type: Type): T? {
        var o: T? = null
        if(element == null) return o
        o = try {
            gson.fromJson(element, type)
        }catch (error: JsonSyntaxException){
            null
        }
        return o
    }
}
