// Stand-in for Algolia InstantSearch Android 3.x (not served here): the search box's state and view.
package com.algolia.instantsearch.core.searchbox

import com.algolia.instantsearch.core.subscription.SubscriptionEvent
import com.algolia.instantsearch.core.subscription.SubscriptionValue

class SearchBoxViewModel {
    val query = SubscriptionValue<String?>(null)
    val eventSubmit = SubscriptionEvent<String?>()
}

interface SearchBoxView {
    var onQueryChanged: ((String?) -> Unit)?
    var onQuerySubmitted: ((String?) -> Unit)?

    fun setText(text: String?, submitQuery: Boolean = false)
}
