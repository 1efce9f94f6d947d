// Stand-in for Algolia's search engine (its servers can't be had here): searches the records of a
// local index file for real. A file algolia/<index>.json on the class path holds
// {"settings": {"searchableAttributes": [...]}, "userData": [{...}], "records": [{...}]}.
// It does text match on the searchable attributes (every word, the last as a prefix), filters
// (the filter-string syntax: AND, OR, NOT, parentheses, attr:value, attr >= n), facetFilters,
// insideBoundingBox, facet counts, facet-value search, paging, ranking by text then by distance from
// aroundLatLng, a queryID when clickAnalytics is on, and the index's userData.
package com.algolia.search.client

import com.algolia.search.model.Attribute
import com.algolia.search.model.QueryID
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.response.ResponseSearchForFacets
import com.algolia.search.model.search.Facet
import com.algolia.search.model.search.Point
import com.algolia.search.model.search.Query
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal class LocalIndex private constructor(root: JsonObject) {
    private val records = root.getValue("records").jsonArray.map { it.jsonObject }
    private val searchable = root["settings"]?.jsonObject?.get("searchableAttributes")?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
    private val userData = root["userData"]?.jsonArray?.map { it.jsonObject }

    fun search(query: Query): ResponseSearch {
        val origin = query.aroundLatLng
        // aroundLatLng only breaks text-rank ties by distance here; Algolia also drops records
        // beyond an automatic radius by default.
        val ranked = matching(query).sortedWith(compareBy({ it.second }, { origin?.let { o -> distance(o, it.first) } ?: 0.0 })).map { it.first }
        val perPage = query.hitsPerPage ?: 20
        val page = query.page ?: 0
        return ResponseSearch(
            hits = ranked.drop(page * perPage).take(perPage).map { ResponseSearch.Hit(it) },
            nbHits = ranked.size,
            page = page,
            nbPages = if (perPage == 0) 0 else (ranked.size + perPage - 1) / perPage,
            facetsOrNull = query.facets?.associateWith { facetCounts(ranked, it) },
            userDataOrNull = userData,
            queryIDOrNull = if (query.clickAnalytics == true) QueryID(UUID.randomUUID().toString().replace("-", "")) else null
        )
    }

    fun searchForFacets(attribute: Attribute, facetQuery: String?, query: Query): ResponseSearchForFacets {
        val words = words(facetQuery)
        val facets = facetCounts(matching(query).map { it.first }, attribute)
            .filter { f -> words(f.value).let { vw -> words.all { w -> vw.any { it.startsWith(w) } } } }
        return ResponseSearchForFacets(facets.take(query.maxFacetHits ?: 10))
    }

    /** The records that pass the query, each with its text rank (lower is better). */
    private fun matching(query: Query): List<Pair<JsonObject, Int>> {
        val filter = query.filters?.takeIf { it.isNotBlank() }?.let { FilterParser(it).parse() }
        val facetFilters = query.facetFilters.orEmpty().map { or -> or.map { facetFilter(it) } }
        val boxes = query.insideBoundingBox.orEmpty()
        val words = words(query.query)
        return records.mapNotNull { r ->
            val pass = (filter == null || filter(r)) &&
                facetFilters.all { or -> or.any { it(r) } } &&
                (boxes.isEmpty() || geoloc(r)?.let { p -> boxes.any { inside(p, it.point1, it.point2) } } == true)
            if (pass) textRank(r, words, searchable)?.let { r to it } else null
        }
    }

    private fun facetCounts(records: List<JsonObject>, attribute: Attribute): List<Facet> {
        val counts = linkedMapOf<String, Int>()
        records.forEach { r -> values(r, attribute.raw).map { it.content }.distinct().forEach { counts[it] = (counts[it] ?: 0) + 1 } }
        return counts.map { Facet(it.key, it.value) }.sortedWith(compareByDescending<Facet> { it.count }.thenBy { it.value }).take(100)
    }

    /** "attr:value" or "attr:-value" (negated). */
    private fun facetFilter(text: String): (JsonObject) -> Boolean {
        val attribute = text.substringBefore(':').trim()
        val value = text.substringAfter(':').trim()
        return if (value.startsWith("-")) { r -> !facetMatch(r, attribute, value.drop(1)) } else { r -> facetMatch(r, attribute, value) }
    }

    companion object {
        private val indices = mutableMapOf<String, LocalIndex>()

        fun of(name: String) = synchronized(indices) { indices.getOrPut(name) { LocalIndex(readResource("algolia/$name.json").jsonObject) } }
    }
}

/** Parses Algolia's filter string into a record predicate. Values may be quoted or bare words. */
private class FilterParser(text: String) {
    private val tokens = TOKEN.findAll(text).map { it.groupValues[1] }.toList()
    private var i = 0

    fun parse(): (JsonObject) -> Boolean = or().also { require(i == tokens.size) { "Unexpected '${tokens[i]}' in filters: $tokens" } }

    private fun next() = tokens.getOrNull(i++) ?: throw IllegalArgumentException("Filters end too early: $tokens")

    /**
     * Any nesting of AND and OR is accepted here, whereas Algolia rejects an OR of ANDed groups
     * such as (a AND b) OR c.
     */
    private fun or(): (JsonObject) -> Boolean {
        var p = and()
        while (tokens.getOrNull(i) == "OR") { i++; val a = p; val b = and(); p = { a(it) || b(it) } }
        return p
    }

    private fun and(): (JsonObject) -> Boolean {
        var p = not()
        while (tokens.getOrNull(i) == "AND") { i++; val a = p; val b = not(); p = { a(it) && b(it) } }
        return p
    }

    private fun not(): (JsonObject) -> Boolean {
        if (tokens.getOrNull(i) != "NOT") return primary()
        i++
        val p = not()
        return { !p(it) }
    }

    private fun primary(): (JsonObject) -> Boolean {
        if (tokens.getOrNull(i) == "(") {
            i++
            val p = or()
            require(next() == ")") { "Missing ')' in filters: $tokens" }
            return p
        }
        val attribute = unquote(next())
        val op = next()
        if (op == ":") {
            val parts = mutableListOf(unquote(next()))
            while (tokens.getOrNull(i)?.let { it !in KEYWORDS } == true) parts += unquote(next())
            val value = parts.joinToString(" ")
            return { facetMatch(it, attribute, value) }
        }
        val n = next().toDouble()
        val compare: (Double) -> Boolean = when (op) {
            "<" -> { v -> v < n }
            "<=" -> { v -> v <= n }
            "=" -> { v -> v == n }
            "!=" -> { v -> v != n }
            ">=" -> { v -> v >= n }
            ">" -> { v -> v > n }
            else -> throw IllegalArgumentException("Unknown operator '$op' in filters: $tokens")
        }
        return { r -> values(r, attribute).any { it.doubleOrNull?.let(compare) == true } }
    }

    private fun unquote(s: String) = if (s.length > 1 && s.startsWith("\"")) s.substring(1, s.length - 1).replace("\\\"", "\"") else s

    private companion object {
        val TOKEN = Regex("""\s*("(?:[^"\\]|\\.)*"|<=|>=|!=|[():<>=]|[^\s():<>=!"]+)""")
        val KEYWORDS = setOf("AND", "OR", ")")
    }
}

internal val WORD = Regex("[\\p{L}\\p{N}]+")

internal fun words(text: String?) = WORD.findAll(text.orEmpty().lowercase()).map { it.value }.toList()

/** The primitive values at a dotted path; arrays on the way are searched element by element. */
internal fun values(e: JsonElement?, path: String): List<JsonPrimitive> = when {
    e == null || e is JsonNull -> emptyList()
    e is JsonArray -> e.flatMap { values(it, path) }
    path.isEmpty() -> listOfNotNull(e as? JsonPrimitive)
    e is JsonObject -> values(e[path.substringBefore('.')], if ('.' in path) path.substringAfter('.') else "")
    else -> emptyList()
}

private fun facetMatch(r: JsonObject, attribute: String, value: String) = values(r, attribute).any { it.content.equals(value, ignoreCase = true) }

/**
 * Null when a query word is missing from the attributes; else the sum, over the words, of the first
 * attribute that holds it. Every word must equal a word of the attribute, the last may be a prefix.
 */
internal fun textRank(r: JsonObject, words: List<String>, attributes: List<String>): Int? {
    var rank = 0
    words.forEachIndexed { n, w ->
        val at = attributes.indexOfFirst { a ->
            values(r, a).any { v -> words(v.content).any { if (n == words.lastIndex) it.startsWith(w) else it == w } }
        }
        if (at < 0) return null
        rank += at
    }
    return rank
}

private fun geoloc(r: JsonObject): Point? {
    // Only the first of several _geoloc locations counts here, whereas Algolia considers each of a
    // record's locations.
    val g = (r["_geoloc"] as? JsonArray)?.firstOrNull() ?: r["_geoloc"]
    val o = g as? JsonObject ?: return null
    return Point(o["lat"]?.jsonPrimitive?.doubleOrNull ?: return null, o["lng"]?.jsonPrimitive?.doubleOrNull ?: return null)
}

private fun inside(p: Point, a: Point, b: Point) =
    p.latitude in minOf(a.latitude, b.latitude)..maxOf(a.latitude, b.latitude) &&
        p.longitude in minOf(a.longitude, b.longitude)..maxOf(a.longitude, b.longitude)

/** Metres along the earth's surface; records without _geoloc rank last. */
private fun distance(from: Point, r: JsonObject): Double {
    val to = geoloc(r) ?: return Double.MAX_VALUE
    val rad = Math.PI / 180
    val h = sin((to.latitude - from.latitude) * rad / 2).pow(2) +
        cos(from.latitude * rad) * cos(to.latitude * rad) * sin((to.longitude - from.longitude) * rad / 2).pow(2)
    return 2 * 6371000 * asin(sqrt(h))
}

internal fun readResource(path: String): JsonElement {
    val stream = LocalIndex::class.java.classLoader!!.getResourceAsStream(path) ?: throw IllegalStateException("No resource $path")
    return Json.parseToJsonElement(stream.bufferedReader().use { it.readText() })
}
