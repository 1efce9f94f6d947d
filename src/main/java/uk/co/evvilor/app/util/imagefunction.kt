/*
 * Converts images between bitmaps, Base64 text and network sources. The companion functions run
 * synchronously on the calling thread. URL downloads go through DownloadImage, an AsyncTask that
 * decodes in the background and hands the result to an optional AsyncResponse delegate when it
 * completes.
 */
package uk.co.evvilor.app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Base64
import android.util.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import okhttp3.ResponseBody

class imagefunction {

    companion object {
        /**
         * get() waits for the background decode to finish. This task gets no delegate, so only the
         * return value carries the bitmap, which is null on failure.
         */
        fun downloadimagefromURL(imageurl: String?): Bitmap? {
            return DownloadImage().execute(imageurl).get()
        }

        fun encodeTobase64(image: Bitmap): String {
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so a quality of 100 does not change the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val b = baos.toByteArray()
            return Base64.encodeToString(b, Base64.DEFAULT)
        }

        fun decodeBase64(input: String?): Bitmap {
            val decodedByte = Base64.decode(input, 0)
            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)

        }

        fun inputStreamToBitmap(responseBody: ResponseBody): Bitmap {
            // use closes the response body once decoding ends, even if decoding throws.
            return responseBody.use { BitmapFactory.decodeStream(BufferedInputStream(it.byteStream(), 8192)) }

        }
    }


    interface AsyncResponse {
        fun processFinish(bitmap: Bitmap?)
    }

    class DownloadImage : AsyncTask<String?, Void?, Bitmap?>() {
        var delegate: AsyncResponse? = null
        override fun doInBackground(vararg URL: String?): Bitmap? {
            // A null or empty first URL yields null without any network access.
            if (URL[0].isNullOrEmpty())
                return null
            try {
                val stringURL = URL[0]
                try {
                    return java.net.URL(stringURL).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                Log.e("Crash", e.localizedMessage.toString())
            }
            return null

        }

        override fun onPostExecute(result: Bitmap?) {
            if (delegate != null) {
                delegate!!.processFinish(result)
            }
        }
    }

}
