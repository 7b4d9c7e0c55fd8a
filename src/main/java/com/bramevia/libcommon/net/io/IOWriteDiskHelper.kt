/*
 * Copies a response body's byte stream into a file in 2048-byte chunks and returns whether the
 * whole copy, including the final flush, finished. Any IOException while opening, reading,
 * writing, flushing or closing is caught and turned into false rather than thrown.
 */
package com.bramevia.libcommon.net.io

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

object IOWriteDiskHelper {

    fun writeFileToDisk(file: File?, body: ResponseBody): Boolean {
        var isSuccess = false
        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val buffer = ByteArray(2048)
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                var read: Int
                while (true) {
                    read = inputStream.read(buffer)
                    // read returns -1 only at end of stream, so each other count, even 0, is
                    // written and the loop goes on.
                    if (read == -1) break
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
                isSuccess = true
            } catch (e: IOException) {
                isSuccess = false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            // Reached when a close() in the inner finally throws, so a close failure also yields
            // false.
            isSuccess = false
        }
        return isSuccess
    }
}
