// Stand-in for the Algolia Kotlin client 2.x (not served here): decodes a page of hits.
package com.algolia.search.helper

import com.algolia.search.model.response.ResponseSearch
import kotlinx.serialization.DeserializationStrategy

fun <T> List<ResponseSearch.Hit>.deserialize(deserializer: DeserializationStrategy<T>): List<T> = map { it.deserialize(deserializer) }
