// Stand-in for the Algolia Kotlin client 2.x (not served here): ClientSearch, Index and ClientPlaces
// search local data files on the class path instead of Algolia's servers (see LocalIndex.kt).
package com.algolia.search.client

import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.places.PlaceLanguage
import com.algolia.search.model.places.PlacesQuery
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.response.ResponseSearchForFacets
import com.algolia.search.model.response.ResponseSearchPlacesMono
import com.algolia.search.model.search.Language
import com.algolia.search.model.search.Query
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Searches never use applicationID or apiKey here, whereas the real client sends both with every
 * request.
 */
class ClientSearch(val applicationID: ApplicationID, val apiKey: APIKey) {
    fun initIndex(indexName: IndexName) = Index(indexName)
}

/** The index named [indexName]: records of the resource algolia/<name>.json. */
class Index(val indexName: IndexName) {
    internal fun search(query: Query): ResponseSearch = LocalIndex.of(indexName.raw).search(query)

    internal fun searchForFacets(attribute: Attribute, facetQuery: String?, query: Query): ResponseSearchForFacets =
        LocalIndex.of(indexName.raw).searchForFacets(attribute, facetQuery, query)
}

/** Places from the resource algolia/places.json (English names). */
class ClientPlaces(val applicationID: ApplicationID? = null, val apiKey: APIKey? = null) {
    /**
     * language is ignored, and names come only as stored in the file, whereas the real client
     * returns place names in the requested language.
     */
    internal fun searchPlaces(query: PlacesQuery, language: Language): ResponseSearchPlacesMono {
        val words = words(query.query)
        val countries = query.countries?.map { it.raw }
        val hits = places.asSequence()
            .filter { countries == null || it["country_code"]?.jsonPrimitive?.content in countries }
            .mapNotNull { place -> textRank(place, words, placeAttributes)?.let { place to it } }
            .sortedBy { it.second }
            .take(query.hitsPerPage ?: 20)
            .map { (place, _) -> PlaceLanguage(withHighlight(place, words)) }
            .toList()
        return ResponseSearchPlacesMono(hits)
    }

    /**
     * Only locale_names get a highlight entry here, while real Places responses also highlight
     * other attributes.
     */
    private fun withHighlight(place: JsonObject, words: List<String>) = JsonObject(place + ("_highlightResult" to buildJsonObject {
        put("locale_names", buildJsonArray {
            values(place, "locale_names").forEach { name -> add(buildJsonObject { put("value", highlight(name.content, words)) }) }
        })
    }))

    private companion object {
        val places by lazy { readResource("algolia/places.json").jsonArray.map { it.jsonObject } }
        val placeAttributes = listOf("locale_names", "city", "county", "administrative")
    }
}

/** Wraps the prefix of each word that a query word starts with in <em> tags. */
private fun highlight(text: String, words: List<String>) = WORD.replace(text) { m ->
    val w = words.filter { m.value.lowercase().startsWith(it) }.maxByOrNull { it.length }
    if (w == null) m.value else "<em>" + m.value.substring(0, w.length) + "</em>" + m.value.substring(w.length)
}
