/*
 * Holds string constants for use as cache keys; the stored key is the constant's value, so
 * changing a value leaves data saved under the old value unreachable.
 */
package com.bramevia.libcommon.cache

/**
 * 缓存key常量类
 */
object CacheKey {

    /**
     * 是否首次安装
     */
    const val IS_FIRST_INSTALL = "is_first_install"

    const val APP_CHANNEL = "app_channel"

    const val USER_TOKEN = "user_token"

    const val APP_PID = "app_pid"

    const val USER_COOKIE_SECURE = "user_cookie_secure_stamp"

    /**
     * 是否同意服务器信息使用权限
     */
    const val IS_AGREE_AUTH = "is_agreeauth"

    /**
     * 是否第一次请求获取权限
     */
    const val IS_ASK_PERMISS = "ask_permissions"
}
