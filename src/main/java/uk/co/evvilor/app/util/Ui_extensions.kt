/*
 * Kotlin extensions that format numbers and dates in the device's default locale and load images
 * into an ImageView with Glide.
 */
package uk.co.evvilor.app.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Adds locale grouping, e.g. 1234567 becomes "1,234,567" under an English locale.
 */
fun Int.addLocale(): String{
    val nf = NumberFormat.getInstance(Locale.getDefault())
    return nf.format(this)
}

fun Date.dateToString(dateFormat: String): String{
    // Each call builds a new formatter from a SimpleDateFormat pattern such as "dd/MM/yyyy".
    val dateFormatter = SimpleDateFormat(dateFormat, Locale.getDefault())
    return dateFormatter.format(this)
}

fun ImageView.loadImage(
        url: String?,
        @DrawableRes defaultImg: Int,
        @DrawableRes onErrorImg: Int
) {
    // defaultImg shows while loading, and onErrorImg shows if the load fails.
    Glide.with(context)
            .applyDefaultRequestOptions(RequestOptions.placeholderOf(defaultImg))
            .applyDefaultRequestOptions(RequestOptions.errorOf(onErrorImg))
            .load(url)
            .into(this)
}

fun ImageView.loadImage1(
        url: String?,
        @DrawableRes defaultImg: Int,
        @DrawableRes onErrorImg: Int
) {
    // onErrorImg serves both as the loading placeholder and as the failure image.
    Glide.with(context)
            .applyDefaultRequestOptions(RequestOptions.placeholderOf(onErrorImg))
            .applyDefaultRequestOptions(RequestOptions.errorOf(onErrorImg))
            .load(url)
            .into(this)
}
