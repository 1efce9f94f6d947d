// Stand-in for the Algolia Kotlin client 2.x (not served here): the search parameters and values the
// app calls. Point keeps Double coordinates and is built from the Floats the app passes.
package com.algolia.search.model.search

import com.algolia.search.model.Attribute

data class Query(
    var query: String? = null,
    var filters: String? = null,
    var facetFilters: List<List<String>>? = null,
    var facets: Set<Attribute>? = null,
    var hitsPerPage: Int? = null,
    var page: Int? = null,
    var clickAnalytics: Boolean? = null,
    var analyticsTags: List<String>? = null,
    var maxFacetHits: Int? = null,
    var aroundLatLng: Point? = null,
    var insideBoundingBox: List<BoundingBox>? = null
)

data class Point(val latitude: Double, val longitude: Double) {
    constructor(latitude: Float, longitude: Float) : this(latitude.toDouble(), longitude.toDouble())
}

/** Two opposite corners (the app passes north-east, then south-west). */
data class BoundingBox(val point1: Point, val point2: Point)

data class Facet(val value: String, val count: Int)

data class HighlightResult(val value: String)

enum class Language(val raw: String) { English("en") }
