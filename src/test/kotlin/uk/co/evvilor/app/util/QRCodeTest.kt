/*
 * Renders a number to a 300 by 300 bitmap with QRCode.GenerateQRCode and reads it back with
 * ZXing's QRCodeReader. The check is that the encoding round-trips, not any pixel layout.
 */
package uk.co.evvilor.app.util

import android.app.Application
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QRCodeTest {

    @Test
    fun membershipNumberBitmapDecodesBackToTheNumber() {
        val bitmap = QRCode.GenerateQRCode("EV-0042-7781", 300, 300)
        assertEquals(300, bitmap.width)

        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // RGBLuminanceSource takes packed ARGB ints, which is what getPixels fills in.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("EV-0042-7781", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }
}
