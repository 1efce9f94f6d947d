/*
 * Extension helpers for the Algolia search screens. One builds the bold "no result" header (plus a
 * hint outside map mode) and shows it in the fragment's noResult TextView, one splits text into
 * words, and one pulls the items out of a PagingData by reading the paging library's private
 * fields through reflection.
 */
package uk.co.evvilor.app.algolia

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import androidx.core.text.bold
import androidx.core.text.inSpans
import androidx.fragment.app.Fragment
import androidx.paging.PageEvent
import androidx.paging.PagingData
import androidx.paging.TransformablePage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.single
import uk.co.evvilor.app.R

fun Fragment.setupNoResult(viewModel: AlgoliaViewModel, mapMode: Boolean = false) {
    // getDimension returns pixels as a float; it is truncated to Int because AbsoluteSizeSpan
    // takes a pixel size.
    val textSize = (requireContext().resources.getDimension(R.dimen.headerTextSize)).toInt()
    val headerText = SpannableStringBuilder().apply {
        inSpans(AbsoluteSizeSpan(textSize)) {
            bold {
                append(getString(R.string.no_result_found))
                appendln().appendln()
            }
        }
        if (!mapMode) {
            append(getString(R.string.cant_find_restaurants))
        }

    }.toSpannedString()

    // The fragment's view must already exist and contain noResult, or the !! throws.
    view?.findViewById<TextView>(R.id.noResult)!!.apply {
        text = headerText
    }
}

/** core-ktx 1.3.2 has no toSpannedString: the same copy into an immutable SpannedString. */
private fun SpannableStringBuilder.toSpannedString() = SpannedString(this)

/** Whitespace-separated words, with no empty ones: "CUISINENAME Italian".split() gives [CUISINENAME, Italian]. */
fun String.split(): List<String> = trim().split(Regex("\\s+")).filter { it.isNotEmpty() }

// Reads the pages of a PagingData through reflection on the paging library's private fields.
suspend fun <T : Any> PagingData<T>.toList(): List<T> {
    val field = PagingData::class.java.getDeclaredField("flow")
    field.isAccessible = true
    val flow = field.get(this) as Flow<PageEvent<T>>
    // single() waits for the flow to complete and throws unless it emitted exactly one event,
    // which must be a PageEvent.Insert for the field reads below to work.
    flow.single().run {
        val pagesField =
            PageEvent.Insert::class.java.getDeclaredField("pages").apply {
                isAccessible = true
            }
        val listPages = pagesField.get(this) as List<TransformablePage<T>>
        val fieldData = TransformablePage::class.java.getDeclaredField("data").apply {
            isAccessible = true
        }
        // Page data is joined in page order: pages of 2 and 3 items give one list of 5.
        return listPages.flatMap {
            fieldData.get(it) as List<T>
        }
    }
}
