/*
 * Wraps one MMKV instance chosen by a CacheArea and offers typed writes and reads on it. Each put,
 * delete and clearAll returns this, so calls can be chained. Each reader returns its default when
 * the key is absent. DFCache objects built with the same area open the same MMKV ID and so share
 * one store. MMKV must already be initialized when a DFCache is built, because mmkvWithID runs in
 * the field initializer.
 */
package com.bramevia.libcommon.cache

import android.os.Parcelable
import android.text.TextUtils
import com.tencent.mmkv.MMKV

/**
 * 缓存工具类
 *
 * @param cacheArea 缓存路径
 * @constructor 配置MMKV缓存路径
 *
 */
class DFCache(cacheArea: CacheArea) {

    /**
     * This when is an expression over the enum, so adding a CacheArea entry stops compilation
     * until a branch is added here.
     */
    private val mmkv: MMKV = when (cacheArea) {
        CacheArea.APP -> MMKV.mmkvWithID(CacheArea.APP.area)
        CacheArea.USER -> MMKV.mmkvWithID(CacheArea.USER.area)
    }

    /**
     * Each put writes at once through encode and returns this, e.g. cache.put(k, 1).put(k2, true).
     */
    fun put(key: String, value: Int): DFCache {
        mmkv.encode(key, value)
        return this
    }

    fun put(key: String, value: Long): DFCache {
        mmkv.encode(key, value)
        return this
    }

    fun put(key: String, value: Float): DFCache {
        mmkv.encode(key, value)
        return this
    }

    fun put(key: String, value: Double): DFCache {
        mmkv.encode(key, value)
        return this
    }

    fun put(key: String, value: Boolean): DFCache {
        mmkv.encode(key, value)
        return this
    }

    fun put(key: String, value: ByteArray): DFCache {
        mmkv.encode(key, value)
        return this
    }

    fun put(key: String, value: String): DFCache {
        // Empty input and the literal text "null" are both stored as "", so the key now exists and
        // string(key, "x") returns "" rather than "x".
        if (TextUtils.isEmpty(value) || value == "null") {
            mmkv.encode(key, "")
        } else {
            mmkv.encode(key, value)
        }
        return this
    }

    fun put(key: String, value: Set<String>): DFCache {
        mmkv.encode(key, value)
        return this
    }

    /**
     * 保存parcelable对象
     */
    fun <T : Parcelable> put(key: String, value: T): DFCache {
        mmkv.encode(key, value)
        return this
    }

    /**
     * 获取parcelable对象
     */
    fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T? {
        // Checking contains first means a missing key yields null without calling
        // decodeParcelable.
        return if (mmkv.contains(key)) {
            mmkv.decodeParcelable(key, tClass)
        } else null
    }

    /**
     * These readers hand straight to MMKV's decode calls, which return defaultValue when the key
     * is missing.
     */
    fun boolean(key: String, defaultValue: Boolean = false): Boolean {
        return mmkv.decodeBool(key, defaultValue)
    }

    fun int(key: String, defaultValue: Int = 0): Int {
        return mmkv.decodeInt(key, defaultValue)
    }

    fun long(key: String, defaultValue: Long = 0L): Long {
        return mmkv.decodeLong(key, defaultValue)
    }

    fun float(key: String, defaultValue: Float = 0f): Float {
        return mmkv.decodeFloat(key, defaultValue)
    }

    fun double(key: String, defaultValue: Double = 0.0): Double {
        return mmkv.decodeDouble(key, defaultValue)
    }

    fun byteArray(key: String, defaultValue: ByteArray? = null): ByteArray? {
        return mmkv.decodeBytes(key, defaultValue)
    }

    fun string(key: String, defaultValue: String = ""): String {

        return mmkv.decodeString(key, defaultValue)
    }

    fun stringSet(key: String, defaultValue: Set<String>? = null): Set<String>? {
        return mmkv.decodeStringSet(key, defaultValue)
    }

    /**
     * 获取保存的数据，根据defaultValue的类型决定获取的类型，eg：String   String.class
     */
    operator fun <T : Any> get(key: String, defaultValue: T): Any? {
        // The runtime type of defaultValue picks the decode call: get("n", 0) reads an Int and
        // get("n", 0L) reads a Long. Any other type, such as a Set or ByteArray, returns null. The
        // result is Any?, so callers must cast it.
        return when (defaultValue) {
            is String -> {
                mmkv.decodeString(key, defaultValue)
            }
            is Int -> {
                mmkv.decodeInt(key, defaultValue)
            }
            is Boolean -> {
                mmkv.decodeBool(key, defaultValue)
            }
            is Float -> {
                mmkv.decodeFloat(key, defaultValue)
            }
            is Double -> {
                mmkv.decodeDouble(key, defaultValue)
            }
            is Long -> {
                mmkv.decodeLong(key, defaultValue)
            }
            else -> null
        }
    }

    /**
     * 移除key
     */
    fun delete(key: String): DFCache {
        mmkv.removeValueForKey(key)
        return this
    }

    /**
     * 移除key
     */
    fun delete(vararg keys: String): DFCache {
        // Kotlin chooses the single-key overload above for delete("a"); this vararg form handles
        // calls with two or more keys.
        mmkv.removeValuesForKeys(keys)
        return this
    }

    /**
     * 清除所有数据
     *
     */
    fun clearAll(): DFCache {
        // Erases every key in this area's store, which any other DFCache built for the same area
        // also sees.
        mmkv.clearAll()
        return this
    }

    /**
     * 查询某个key是否已经存在
     */
    fun isContains(key: String): Boolean {
        // Also true for a key whose value put(key, String) stored as "".
        return mmkv.contains(key)
    }
}
