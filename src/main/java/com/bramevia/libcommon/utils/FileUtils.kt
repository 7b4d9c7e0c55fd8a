package com.bramevia.libcommon.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {

    /**
     * The file path behind a content uri, from the MediaStore DATA column; null when the resolver
     * has no such row. file:// uris give their path, and plain paths are returned as they are.
     */
    @JvmStatic
    fun uri2Path(context: Context, path: String): String? {
        val uri = Uri.parse(path)
        return when (uri.scheme) {
            "content" -> context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
            }
            "file" -> uri.path
            else -> path
        }
    }
}
