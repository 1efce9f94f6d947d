// Stand-in for Algolia InstantSearch Android 3.x (not served here): hits shown in a view.
package com.algolia.instantsearch.core.hits

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.link
import com.algolia.instantsearch.core.searcher.Searcher

interface HitsView<T> {
    fun setHits(hits: List<T>)
}

/** Each response (and the current one) goes through [presenter] to [adapter]. */
fun <R : Any, T> Searcher<R>.connectHitsView(adapter: HitsView<T>, presenter: (R) -> List<T>): Connection =
    response.link { if (it != null) adapter.setHits(presenter(it)) }
