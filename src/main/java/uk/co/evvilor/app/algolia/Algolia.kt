/*
 * Shared Algolia search setup: a search client and index handle, the record attributes used for
 * faceting, filter groups built on those attributes, and the lists and filters that group them for
 * dining and cinema searches. Two FragmentActivity helpers report whether fine location is granted
 * and return the fused location client. Top-level values in this file initialise in the order
 * written, so a value must come after anything it uses.
 */
package uk.co.evvilor.app.algolia

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.instantsearch.filter.state.FilterOperator
import com.algolia.search.client.ClientSearch
import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.search.Facet
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

const val KeyLocaleNames: String = "locale_names"

/**
 * Algolia filter syntax where all three conditions are ANDed; the channel value is quoted because
 * it contains a space.
 */
const val filterString =
    "active: true " +
            "AND channels: \"gourmet society\" AND claim_types: MEMBERSHIP"



/**
 * Must stay declared above indexRestaurantsConsumer, which calls initIndex on it during
 * initialisation.
 */
val clientSearch = ClientSearch(
    ApplicationID("YOUR_ALGOLIA_APP_ID"),
    APIKey("YOUR_ALGOLIA_API_KEY")
)

/**
 * Uses the same index name literal as indexName below; changing one without the other makes the
 * handle and the name point at different indices.
 */
val indexRestaurantsConsumer = clientSearch.initIndex(IndexName("prod_partner_index"))

val indexName = IndexName("prod_partner_index")

val cuisine = Attribute("cuisine")
val offersName = Attribute("offers.name")
val maxDiners = Attribute("max_diners")

/**
 * Filters on the available-day field of the record's availability, so "open" here means matching a
 * day value.
 */
val isOpen = Attribute("availability.available_day")

val type = Attribute("type")
val content_type = Attribute("content_type")
val channels = Attribute("channels")
val chainName = Attribute("chain_name")
val venue = Attribute("venue")
val chain = Attribute("chain")

/**
 * Filters within an Or group are ORed together; groupType and groupMaxDiners pass no operator and
 * take the library default, And.
 */
val groupCuisine = FilterGroupID(cuisine, FilterOperator.Or)
val groupIsOpen = FilterGroupID(isOpen, FilterOperator.Or)
val groupType = FilterGroupID(type)
val groupVenue = FilterGroupID(venue, FilterOperator.Or)
val groupOffersName = FilterGroupID(offersName, FilterOperator.Or)
val groupMaxDiners = FilterGroupID(maxDiners)

/**
 * Named by string rather than by attribute, so each of these groups can hold filters on any
 * attribute.
 */
val groupRestaurantType = FilterGroupID("restaurant type")
val groupRestaurantChain = FilterGroupID("restaurant chain", FilterOperator.Or)
val groupRestaurantIndependent = FilterGroupID("restaurant independent", FilterOperator.Or)
val groupRestaurant = FilterGroupID("restaurant")
val groupCinema = FilterGroupID("cinema")
val groupPermission = FilterGroupID("permission")

/**
 * Ten groups; groupType and groupPermission are left out.
 */
val groups =
    listOf(
        groupRestaurant,
        groupCinema,
        groupCuisine,
        groupIsOpen,
        groupVenue,
        groupOffersName,
        groupMaxDiners,
        groupRestaurantType,
        groupRestaurantChain,
        groupRestaurantIndependent
    )

/**
 * Exactly the entries of groups minus groupVenue and groupCinema, in a different order.
 */
val groupDining =
    listOf(
        groupCuisine,
        groupIsOpen,
        groupOffersName,
        groupMaxDiners,
        groupRestaurantType,
        groupRestaurantChain,
        groupRestaurantIndependent,
        groupRestaurant,
    )

/**
 * Together with groupDining this covers every entry of groups.
 */
val groupCinemas = listOf(groupVenue, groupCinema)

/**
 * Negated, so it keeps only records whose venue is not "Cineworld".
 */
val cineworld = Filter.Facet(venue, "Cineworld", isNegated = true)

/**
 * The outer entries are ANDed and each inner list is ORed, so all three conditions must hold.
 * Restaurants and cinemas both pass; Explore's type filters and the filter sections tell them apart.
 */
val facetFilter = listOf(
    listOf("channels: gourmet society"),
    listOf("active: true"),
    listOf("claim_types: MEMBERSHIP")
)

/**
 * Keeps only the facet's value, so for example a facet with value "Italian" on cuisine becomes the
 * filter cuisine:Italian.
 */
fun Facet.toFilter(attribute: Attribute) = Filter.Facet(attribute, value)

/** Checks if location permission is acquired. */
val FragmentActivity.hasLocationPermission
    get() =
        ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) ==
        PERMISSION_GRANTED

/** Gets a [FusedLocationProviderClient] */
val FragmentActivity.fusedLocation
    get() = LocationServices.getFusedLocationProviderClient(this)

/** The fused location client of [activity]. */
@JvmName("fusedLocationOf")
fun getFusedLocation(activity: FragmentActivity) = activity.fusedLocation
