// Stand-in for the Algolia Kotlin client 2.x (not served here): the id types the app calls.
package com.algolia.search.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

data class ApplicationID(val raw: String)

data class APIKey(val raw: String)

data class IndexName(val raw: String)

data class QueryID(val raw: String)

/** A record's id; written and read as a plain JSON string. */
@Serializable(with = ObjectIDSerializer::class)
data class ObjectID(val raw: String) {
    override fun toString() = raw
}

object ObjectIDSerializer : KSerializer<ObjectID> {
    override val descriptor = PrimitiveSerialDescriptor("ObjectID", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: ObjectID) = encoder.encodeString(value.raw)
    override fun deserialize(decoder: Decoder) = ObjectID(decoder.decodeString())
}

/** A record attribute, dotted for nested ones ("offers.name"). */
data class Attribute(val raw: String) {
    override fun toString() = raw
    operator fun plus(other: String) = raw + other
}
