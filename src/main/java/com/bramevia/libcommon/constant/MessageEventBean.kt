/*
 * Carries one event as a type tag plus an optional string value.
 */
package com.bramevia.libcommon.constant

data class MessageEventBean(
    val type: String,
    val value: String?
)
