/*
 * Holds one restaurant chain's data; every property is a nullable read-only val that defaults to
 * null.
 */
package uk.co.evvilor.app.model

import java.math.BigDecimal
import java.util.Date

/**
 * Cuisines are stored only as CuisineRef id and name pairs, and the lists are mutable ArrayLists,
 * so equality changes if they are edited.
 */
data class Chain(
    val id: String? = null,
    val name: String? = null,
    val numberOfRestaurants: BigDecimal? = null,
    val cuisines: ArrayList<CuisineRef>? = null,
    val images: ArrayList<Image>? = null,
    val primaryImage: Image? = null,
    val description: String? = null,
    val offers: ArrayList<Offer>? = null,
    val updatedAt: Date? = null,
    val deletedAt: Date? = null
)
