// Stand-in for Algolia InstantSearch Android 3.x (not served here): result statistics shown in a view.
package com.algolia.instantsearch.stats

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.link
import com.algolia.instantsearch.searcher.hits.HitsSearcher
import com.algolia.search.model.response.ResponseSearch

interface StatsView<T> {
    fun setText(text: T)
}

class StatsConnector(val searcher: HitsSearcher) : Connection()

/** Each response (and the current one) goes through [presenter] to [view]. */
fun StatsConnector.connectView(view: StatsView<String>, presenter: (ResponseSearch?) -> String): Connection =
    searcher.response.link { view.setText(presenter(it)) }
