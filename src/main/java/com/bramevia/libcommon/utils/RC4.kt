package com.bramevia.libcommon.utils

/**
 * RC4 over the UTF-8 bytes of a text; the cipher text is written as lowercase hex.
 */
object RC4 {

    fun encry_RC4_string(data: String, key: String): String =
        rc4(data.toByteArray(Charsets.UTF_8), key).joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Undoes encry_RC4_string: hex back to bytes, the same keystream, read as UTF-8; null when
     * data is not hex text.
     */
    fun decry_RC4(data: String, key: String): String? =
        String(rc4(data.chunked(2).map { it.toIntOrNull(16)?.toByte() ?: return null }.toByteArray(), key), Charsets.UTF_8)

    private fun rc4(input: ByteArray, key: String): ByteArray {
        val k = key.toByteArray(Charsets.UTF_8)
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0 until 256) {
            j = (j + s[i] + (k[i % k.size].toInt() and 0xff)) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
        }
        var i = 0
        j = 0
        return ByteArray(input.size) { n ->
            i = (i + 1) and 0xff
            j = (j + s[i]) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
            (input[n].toInt() xor s[(s[i] + s[j]) and 0xff]).toByte()
        }
    }
}
