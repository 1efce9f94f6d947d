/*
 * Describes one cuisine with a restaurant count and timestamps.
 */
package uk.co.evvilor.app.model

import java.math.BigDecimal
import java.util.Date

/**
 * Every property defaults to null, so Cuisine() builds an empty instance.
 */
data class Cuisine(
    val id: String? = null,
    val name: String? = null,
    val numberOfRestaurants: BigDecimal? = null,
    val updatedAt: Date? = null,
    val deletedAt: Date? = null
)
