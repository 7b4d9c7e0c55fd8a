/*
 * Puts the text on the system clipboard as a plain-text clip labelled "label" and returns true. A
 * SecurityException shows a failure toast and returns false.
 */
package com.bramevia.libcommon.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bramevia.libcommon.extension.toast

object CopyUtil {
    fun copyText(context: Context, content: String?): Boolean {
        return try {
            val clipData = ClipData.newPlainText("label", content)
            val clipboardManager = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            clipboardManager.setPrimaryClip(clipData)
            true
        } catch (e: SecurityException) {
            toast("复制失败")
            false
        }
    }
}
