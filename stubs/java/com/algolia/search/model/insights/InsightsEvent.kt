// Stand-in for the Algolia Kotlin client 2.x (not served here): the Insights event types the app calls.
package com.algolia.search.model.insights

import com.algolia.search.model.IndexName
import com.algolia.search.model.ObjectID
import com.algolia.search.model.QueryID

data class EventName(val raw: String)

data class UserToken(val raw: String)

sealed class InsightsEvent {
    abstract val eventName: EventName
    abstract val indexName: IndexName

    data class Click(
        override val eventName: EventName,
        override val indexName: IndexName,
        val userToken: UserToken? = null,
        val queryID: QueryID? = null,
        val objectIDs: List<ObjectID>? = null,
        val positions: List<Int>? = null
    ) : InsightsEvent()
}
