package com.bramevia.jolimark.utils

import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /** Writes the bitmap as a JPEG named fileName in the folder dirName under external storage. */
    fun saveFileBitmap(bitmap: Bitmap, fileName: String, dirName: String) {
        val dir = File(Environment.getExternalStorageDirectory(), dirName)
        dir.mkdirs()
        FileOutputStream(File(dir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
