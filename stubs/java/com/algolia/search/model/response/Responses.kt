// Stand-in for the Algolia Kotlin client 2.x (not served here): the responses the app and the
// stand-in connectors read.
package com.algolia.search.model.response

import com.algolia.search.model.Attribute
import com.algolia.search.model.QueryID
import com.algolia.search.model.places.PlaceLanguage
import com.algolia.search.model.search.Facet
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

data class ResponseSearch(
    val hits: List<Hit>,
    val nbHits: Int,
    val page: Int,
    val nbPages: Int,
    val facetsOrNull: Map<Attribute, List<Facet>>? = null,
    val disjunctiveFacetsOrNull: Map<Attribute, List<Facet>>? = null,
    val userDataOrNull: List<JsonObject>? = null,
    val queryIDOrNull: QueryID? = null
) {
    val nbHitsOrNull: Int? get() = nbHits

    /** Present when the query asked for clickAnalytics. */
    val queryID: QueryID get() = queryIDOrNull ?: throw IllegalStateException("No queryID: the query had no clickAnalytics")

    /** A record as JSON. */
    data class Hit(val json: JsonObject) {
        fun <T> deserialize(deserializer: DeserializationStrategy<T>): T = format.decodeFromJsonElement(deserializer, json)

        private companion object {
            val format = Json { ignoreUnknownKeys = true; isLenient = true }
        }
    }
}

data class ResponseSearchForFacets(val facets: List<Facet>)

data class ResponseSearchPlacesMono(val hits: List<PlaceLanguage>)
