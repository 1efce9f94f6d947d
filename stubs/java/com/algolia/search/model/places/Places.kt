// Stand-in for the Algolia Kotlin client 2.x (not served here): the Places query and hit the app reads.
package com.algolia.search.model.places

import com.algolia.search.model.search.Point
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * This stub takes only query, countries and hitsPerPage, while the client's PlacesQuery also takes
 * parameters such as type, aroundLatLng and aroundRadius.
 */
data class PlacesQuery(var query: String? = null, val countries: List<Country>? = null, val hitsPerPage: Int? = null)

/**
 * Only two countries exist in this stub, while the client's Country covers many more.
 */
enum class Country(val raw: String) { UnitedKingdom("gb"), Ireland("ie") }

/** One place in one language; the getters without OrNull throw when the hit lacks the key. */
data class PlaceLanguage(val json: JsonObject) {
    private fun strings(key: String) = when (val e = json[key]) {
        is JsonArray -> e.map { it.jsonPrimitive.content }
        is JsonPrimitive -> if (e.isString) listOf(e.content) else null
        else -> null
    }

    val localNamesOrNull get() = strings("locale_names")
    val localNames get() = localNamesOrNull!!
    val cityOrNull get() = strings("city")
    val city get() = cityOrNull!!
    val countyOrNull get() = strings("county")
    val county get() = countyOrNull!!
    val administrativeOrNull get() = strings("administrative")
    val administrative get() = administrativeOrNull!!
    val countryOrNull get() = strings("country")?.firstOrNull()
    val country get() = countryOrNull!!
    val isCity get() = json["is_city"]?.jsonPrimitive?.boolean ?: false
    val highlightResultOrNull get() = json["_highlightResult"] as? JsonObject
    val geolocation: List<Point>
        get() = (json["_geoloc"] as? JsonArray).orEmpty().map {
            Point(it.jsonObject.getValue("lat").jsonPrimitive.double, it.jsonObject.getValue("lng").jsonPrimitive.double)
        }
}
