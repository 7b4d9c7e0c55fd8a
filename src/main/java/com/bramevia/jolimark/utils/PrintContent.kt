package com.bramevia.jolimark.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream

/**
 * Printer data (ESC/POS) built from the app's content.
 */
object PrintContent {

    /**
     * ESC @ (initialise), then the bitmap as a GS v 0 raster image, one bit per pixel, most
     * significant bit first, 1 for a dark opaque pixel; then a line feed. Null for a null bitmap.
     */
    fun getPicData_Bmp(context: Context, bitmap: Bitmap?): ByteArray? {
        if (bitmap == null) return null
        val width = bitmap.width
        val height = bitmap.height
        val widthBytes = (width + 7) / 8
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00))
        out.write(byteArrayOf(widthBytes.toByte(), (widthBytes shr 8).toByte(), height.toByte(), (height shr 8).toByte()))
        val row = ByteArray(widthBytes)
        for (y in 0 until height) {
            row.fill(0)
            for (x in 0 until width) {
                val p = pixels[y * width + x]
                val luminance = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    row[x / 8] = (row[x / 8].toInt() or (0x80 shr (x % 8))).toByte()
                }
            }
            out.write(row)
        }
        out.write(0x0A)
        return out.toByteArray()
    }
}
