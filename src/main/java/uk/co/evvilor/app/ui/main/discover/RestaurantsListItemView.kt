/*
 * Contract for one restaurant row: setters for a nullable image URL and the text labels, plus a
 * click listener hook.
 */
package uk.co.evvilor.app.ui.main.discover

interface RestaurantsListItemView {
    fun setImageUrl(url: String?)
    fun setNameLabel(name: String)
    fun setLocationLabel(location: String)
    fun setCuisinesLabel(cuisines: String)
    fun setOfferName(offerName: String)
    fun setDaysAvailableLabelLabel(daysAvailable: String)

    fun setOnClickListener(restaurantsListClickListener: RestaurantsListOnClickListener)
}
