/*
 * Defines string tags for event types; two constants sharing one value could not be told apart.
 */
package com.bramevia.libcommon.constant

/**
 * EventBus标记类,区分不同的消息内容.
 */
object EventBusKey {
    const val LOGIN_OR_EXIT_REFRESH_EVENT = "login_or_exit_refresh_event"
    const val REFRESH_PERSON_INFO_EVENT = "login_user_event"
    const val TOKEN_EXPIRED_EVENT = "token_expired_event"
}
