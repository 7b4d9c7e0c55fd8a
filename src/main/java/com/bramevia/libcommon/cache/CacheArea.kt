/*
 * Names the two MMKV storage areas, each by the ID string that DFCache opens.
 */
package com.bramevia.libcommon.cache

enum class CacheArea(var area: String) {
    APP("app_cache"),//APP默认缓存路径
    USER("user_cache"),//USER用户
}
