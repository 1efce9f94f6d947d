/*
 * Contract for the results header: setInfo takes the counts, search text, prompt flag and two
 * click callbacks that default to doing nothing.
 */
package uk.co.evvilor.app.ui.main.discover

interface RestaurantsListHeaderView {
    fun setInfo(
        resultsCount: Int,
        displayNoResults: Boolean,
        searchString: String?,
        locationSearchString: String?,
        showLocationQuestion: Boolean,
        callOnTurnOnLocation: () -> Unit = {},
        callOnTurnOnDismiss: () -> Unit = {}
    )
    fun setInfoTextGravityToCenter()
    fun setInfoTextGravityToLeft()
}
