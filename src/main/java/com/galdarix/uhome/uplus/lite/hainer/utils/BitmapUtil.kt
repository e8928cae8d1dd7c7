/*
 * Converts between Bitmap objects and single-line Base64 strings. The encoder writes a JPEG at
 * full quality and the decoder expects the same NO_WRAP format.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException

object BitmapUtil {
    /**
     * 将Bitmap转换为base64 图片
     *
     * @param bitmap 图片对象
     * @return base64图片
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        // Stays null for a null bitmap or an IOException, so callers must handle a null result.
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                // JPEG has no alpha channel, so transparent pixels do not survive the round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Flushing and closing a ByteArrayOutputStream twice is harmless, so this cleanup is
            // safe to repeat after the try block.
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data base64Wie
     * @return Bitmap对象
     */
    fun base64ToBitmap(base64Data: String?): Bitmap? {
        val decode = Base64.decode(base64Data, Base64.NO_WRAP)
        // BitmapFactory returns null when the decoded bytes are not a supported image.
        return BitmapFactory.decodeByteArray(decode, 0, decode.size)
    }
}
