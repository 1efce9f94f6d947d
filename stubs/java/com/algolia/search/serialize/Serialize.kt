// Stand-in for the Algolia Kotlin client 2.x (not served here): the JSON helpers the app calls.
package com.algolia.search.serialize

import com.algolia.search.model.search.HighlightResult
import com.algolia.search.model.search.Point
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A point as {"lat": .., "lng": ..}. */
object KSerializerGeoPoint : KSerializer<Point> {
    override val descriptor = buildClassSerialDescriptor("Point") {
        element<Double>("lat")
        element<Double>("lng")
    }

    override fun deserialize(decoder: Decoder): Point {
        val o = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        return Point(o.getValue("lat").jsonPrimitive.double, o.getValue("lng").jsonPrimitive.double)
    }

    override fun serialize(encoder: Encoder, value: Point) =
        (encoder as JsonEncoder).encodeJsonElement(buildJsonObject { put("lat", value.latitude); put("lng", value.longitude) })
}

/** The highlight entries stored under [key] of a _highlightResult object. */
fun JsonObject.toHighlights(key: String): List<HighlightResult>? =
    (this[key] as? JsonArray)?.map { HighlightResult(it.jsonObject.getValue("value").jsonPrimitive.content) }
