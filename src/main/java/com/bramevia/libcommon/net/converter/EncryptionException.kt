/*
 * An IOException carrying a decryption failure's message.
 */
package com.bramevia.libcommon.net.converter

import java.io.IOException

data class EncryptionException(val msg:String?):IOException(msg)
