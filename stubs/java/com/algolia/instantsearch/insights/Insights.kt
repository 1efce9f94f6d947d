// Stand-in for Algolia InstantSearch Insights Android 3.x (not served here): events are recorded in
// memory (Insights.events, in the order sent) instead of being sent to Algolia's servers.
package com.algolia.instantsearch.insights

import android.content.Context
import android.util.Log
import com.algolia.search.model.IndexName
import com.algolia.search.model.ObjectID
import com.algolia.search.model.QueryID
import com.algolia.search.model.insights.EventName
import com.algolia.search.model.insights.InsightsEvent
import com.algolia.search.model.insights.UserToken

class Insights internal constructor(val indexName: IndexName, val configuration: Configuration) {
    data class Configuration(val connectTimeoutInMilliseconds: Long, val readTimeoutInMilliseconds: Long)

    var loggingEnabled = false
    var userToken: UserToken? = null
    var minBatchSize = 10
    private val recorded = mutableListOf<InsightsEvent>()
    val events: List<InsightsEvent> get() = recorded.toList()

    /** Records the event, with this user token when it has none. */
    fun clicked(event: InsightsEvent.Click) {
        val e = if (event.userToken == null) event.copy(userToken = userToken) else event
        recorded += e
        if (loggingEnabled) Log.d("Insights", e.toString())
    }

    fun clickedObjectIDsAfterSearch(eventName: EventName, queryID: QueryID, objectIDs: List<ObjectID>, positions: List<Int>) =
        clicked(InsightsEvent.Click(eventName, indexName, userToken, queryID, objectIDs, positions))
}

fun registerInsights(context: Context, appId: String, apiKey: String, indexName: String, configuration: Insights.Configuration) =
    Insights(IndexName(indexName), configuration)
