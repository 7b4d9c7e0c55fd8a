/*
 * Carries an error code and text as a Throwable, built from an ERROR entry, an explicit code and
 * message, or an ApiResponse's status and message, where a null message becomes an empty string.
 */
package com.bramevia.libcommon.net.error

import com.bramevia.libcommon.net.ApiResponse

class ApiError : Throwable {
    var errMsg: String = ""
    var code = 0

    constructor(error: ERROR) {
        code = error.code
        errMsg = error.message// 使用枚举中定义好的错误提示信息
    }

    constructor(code: Int, msg: String) {
        this.code = code
        errMsg = msg
    }

    constructor(base: ApiResponse<*>) {
        code = base.status
        errMsg = base.message ?: ""
    }
}
