/*
 * Holds one recorded usage from the usage listing; every field is a non-null String, so amounts
 * and times arrive unparsed.
 */
package uk.co.evvilor.app.model.viewsaving

data class ViewSaving(
    val id: String,
    val membershipNumber: String,
    val restaurantReference: String,
    val eventTime: String,
    val totalBasketBeforeDiscount: String,
    val totalBasketAfterDiscount: String,
    val discountValue: String,
    val ImageUrl: String
)
