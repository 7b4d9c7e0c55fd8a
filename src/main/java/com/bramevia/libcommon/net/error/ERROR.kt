package com.bramevia.libcommon.net.error

/**
 * Failure kinds ApiExceptionHandle maps exceptions to, each with its own code and message.
 */
enum class ERROR(val code: Int, val message: String) {
    UNKNOWN(1000, "未知错误"),
    PARSE_ERROR(1001, "解析错误"),
    NETWORK_ERROR(1002, "网络连接错误"),
    HTTP_ERROR(1003, "网络协议错误"),
    SSL_ERROR(1004, "证书验证失败"),
    TIMEOUT_ERROR(1005, "连接超时")
}
