package com.bramevia.libcommon.net

/**
 * Envelope of every API reply. All fields have defaults, so Gson can build it without arguments.
 */
class ApiResponse<T> {
    var status: Int = 0
    var message: String? = null
    var data: T? = null
}
