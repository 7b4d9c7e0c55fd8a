/*
 * Holds fixed app-wide values: two string constants, an integer alpha and request code, and two
 * GID strings.
 */
package com.bramevia.libcommon.constant

object AppConstant {
    /**
     * 加密key
     */
    const val FAST_KEY = "YOUR_FAST_KEY"

    /**
     *默认状态栏透明度
     */
    const val DEFAULT_STATUS_ALPHA = 80

    const val INSTALL_REQUEST_CODE = 2001


    /**
     * 企业问政GID
     */
    const val GID_QZWZ = "446"

    /**
     * 双名制GID
     */
    const val GID_SMZH = "926"
}
