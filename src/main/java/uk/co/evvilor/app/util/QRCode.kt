package uk.co.evvilor.app.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws a text (the membership number on the card screen) as a black-on-white QR code bitmap.
 */
object QRCode {

    fun GenerateQRCode(text: String, width: Int, height: Int): Bitmap {
        // ZXing refuses empty contents, so a missing card number gives a blank white square.
        if (text.isEmpty()) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        }
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
