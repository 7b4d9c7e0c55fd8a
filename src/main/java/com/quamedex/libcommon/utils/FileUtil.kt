package com.quamedex.libcommon.utils

import android.os.Environment
import com.bramevia.libcommon.constant.DFContextPotion
import java.io.File

/**
 * File文件工具类对象
 */
object FileUtil {

    //文件缓存目录
    val FILE_CACHE_PATH =
        DFContextPotion.currentContext.filesDir?.absolutePath + "/" + Environment.DIRECTORY_DOWNLOADS


    /**
     * 获取指定文件夹下的某种后缀名文件
     * @param file File
     * @param endType 文件类型 如：txt
     * @return List<File>
     */
    fun getChildFilesType(file: File?, endType: String): List<File> {
        val mFiles = arrayListOf<File>()
        // A null or missing path yields an empty list.
        if (file != null && file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()
                // Recurses into every subdirectory. File order follows listFiles, which has no
                // guaranteed order; a directory that cannot be read (null) adds nothing.
                for (f in files ?: emptyArray()) {
                    mFiles.addAll(getChildFilesType(f, endType))
                }
            } else {
                // Plain suffix match with no dot added, so "txt" matches both "a.txt" and "atxt".
                if (file.name.endsWith(endType)) {
                    mFiles.add(file)
                }
            }
        }
        return mFiles
    }
}
