/*
 * Mutable data holder pairing a title and addres with an isConnect flag that starts false.
 */
package com.bramevia.jolimark.vo

data class BuleItemBean(
    var title: String,
    var addres: String,
    var isConnect: Boolean = false
)
