/*
 * Turns a search response into a hit-count sentence with English digit grouping, for example 1234
 * hits gives "You have 1,234 results.". A null response or a missing hit count gives an empty
 * string.
 */
package uk.co.evvilor.app

import com.algolia.search.model.response.ResponseSearch
import java.text.NumberFormat
import java.util.Locale

class StatsDCGPresenter(private val default: String = ""):
    Function1<ResponseSearch?, String> {
    override fun invoke(responseSearch: ResponseSearch?): String {
        val sb = StringBuilder()
        if (responseSearch != null) {
            responseSearch.nbHitsOrNull?.let {
                val formattedHitCount =
                    NumberFormat.getIntegerInstance(Locale.ENGLISH).format(it) ?: 0
                sb.append("You have $formattedHitCount results.")
            }
        }
        return sb.toString()
    }

}
