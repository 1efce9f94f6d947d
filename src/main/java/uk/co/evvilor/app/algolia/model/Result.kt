/*
 * Models search hits as a sealed Result with two serializable variants, a restaurant and a cinema,
 * that both implement Algolia's Indexable. The companion object is the KSerializer for Result. It
 * reads a whole hit as a JsonObject, picks a variant from the hit's "type" field, and hands the
 * same object to that variant's generated serializer. Encoding writes an empty structure with no
 * fields.
 */
package uk.co.evvilor.app.algolia.model

import com.algolia.search.model.ObjectID
import com.algolia.search.model.indexing.Indexable
import com.algolia.search.model.search.Point
import com.algolia.search.serialize.KSerializerGeoPoint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The abstract members let callers read name, channels, active state, content type and location
 * without checking which variant a hit is.
 */
sealed class Result : Indexable {

    abstract val name: String
    abstract val channels: List<String?>
    abstract val active: Boolean
    abstract val content_type: String
    abstract val geoloc: Point?

    @Serializable
    data class Restaurant(
        override val name: String,
        val contact: Contact? = null,
        val cuisine: List<String>? = null,
        val image: String = "",
        val primaryImage: String? = "",
        val chain_name: String? = null,
        override val channels: List<String?> = listOf(),
        @SerialName("max_diners") val maxDiners: Int?,
        val offers: Offer,
        @Serializable(with = KSerializerGeoPoint::class)
        @SerialName("_geoloc") override val geoloc: Point? = null,
        @SerialName("is_booking_required") val isBookingRequired: Boolean = false,
        val partner: Partner = Partner(Account("")),
        override val objectID: ObjectID,
        override val content_type: String,
        override val active: Boolean
    ) : Result()

    /**
     * Contact has no default here, so a cinema hit without a contact fails to decode.
     */
    @Serializable
    data class Cinema(
        override val name: String,
        val contact: Contact,
        val venue: String = "",
        override val channels: List<String?> = listOf(),
        override val objectID: ObjectID,
        val image: String = "",
        val primaryImage: String? = "",
        override val content_type: String,
        override val active: Boolean,
        @Serializable(with = KSerializerGeoPoint::class)
        @SerialName("_geoloc") override val geoloc: Point? = null
    ) : Result()

    @Serializer(forClass = Result::class)
    companion object : KSerializer<Result> {

        // Decoding needs a JsonDecoder. With any other decoder the safe cast gives null and the
        // call throws "Expected JsonObject".
        override fun deserialize(decoder: Decoder): Result {

            val jsonDecoder = decoder as? JsonDecoder
            val jsonObject = jsonDecoder?.decodeJsonElement() as? JsonObject
                ?: throw SerializationException("Expected JsonObject")

            // A new Json is built on each call. ignoreUnknownKeys matters because the "type" key
            // itself is not a property of either variant, so without it every hit would fail to
            // decode.
            val jsonFormat = Json {
                ignoreUnknownKeys = true
                isLenient = true
                allowSpecialFloatingPointValues = true
            }

            // A missing "type" gives null, which falls to the cinema branch. Matching is
            // case-sensitive, so "Restaurant" also decodes as a cinema.
            val campaignType = jsonObject["type"]?.jsonPrimitive?.content

            // Any type other than a restaurant is read as a cinema.
            return jsonFormat.decodeFromJsonElement(
                deserializer = when (campaignType) {
                    "restaurant", "Restaurants" -> Restaurant.serializer()
                    "cinema" -> Cinema.serializer()
                    else -> Cinema.serializer()
                },
                element = jsonObject
            )
        }

        // No fields are written, so a value encoded here cannot be decoded back into a Result.
        override fun serialize(encoder: Encoder, value: Result) {
            encoder.beginStructure(descriptor).endStructure(descriptor)
        }

    }

}
