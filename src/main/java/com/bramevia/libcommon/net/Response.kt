/*
 * Result codes shared with the API and its request interceptor.
 */
package com.bramevia.libcommon.net

const val API_SUCCESS_CODE = 1//与api协定成功的字段编码
const val API_TOKEN_EXPIRED = -1//与api协定登录过期的字段编码
const val API_INTERNAL_ERROR = -99//拦截器错误标志
