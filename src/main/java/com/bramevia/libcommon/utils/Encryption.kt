package com.bramevia.libcommon.utils

import java.security.GeneralSecurityException

/**
 * Cipher handed to the interceptors and converters; a null decrypt result counts as a failure.
 */
interface Encryption {
    @Throws(GeneralSecurityException::class)
    fun encrypt(text: String): String

    @Throws(GeneralSecurityException::class)
    fun decrypt(text: String): String?
}
