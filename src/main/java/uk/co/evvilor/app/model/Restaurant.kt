/*
 * Holds one restaurant's record and groups cuisines, images, offers, address, location and booking
 * details from other model types. Being a data class, its equals, hashCode and copy use every
 * constructor property.
 */
package uk.co.evvilor.app.model

import java.util.ArrayList
import java.util.Date

/**
 * Callers may leave out independent, bookingTelephone, chain and brand. The lists are mutable
 * ArrayLists, so their contents can change even though the references are val.
 */
data class Restaurant(
    val id: String,
    val type: String,
    val name: String,
    val cuisines: ArrayList<CuisineRef>,
    val independent: Boolean? = false,
    val images: ArrayList<TaggedImage>,
    val primaryImage: TaggedImage,
    val website: String,
    val description: String,
    val notice: String?,
    val bookingTelephone: String? = "",
    val bookingEmail: String,
    val bookingUrl: String,
    val isBookingRequired: Boolean,
    val offers: ArrayList<Offer>,
    val address: Address,
    val geo: Geolocation,
    val updatedAt: Date,
    val deletedAt: Date,
    val chain: RestaurantChain? = null,
    val brand: BrandRef? = null)
