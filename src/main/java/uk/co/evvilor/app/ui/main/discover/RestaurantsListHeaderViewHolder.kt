/*
 * A RecyclerView holder that draws the results header: a message label, a no-results image and a
 * location prompt with two buttons. setInfo chooses the message from the result count (0, 1 or
 * more), from whether the search and location search strings are present, and from whether the
 * prompt is shown. It sets the label's alignment through the interface's gravity methods. The same
 * inputs decide which of the three parts are visible. Button listeners are replaced on every call.
 */
package uk.co.evvilor.app.ui.main.discover

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R
import uk.co.evvilor.app.util.addLocale

class RestaurantsListHeaderViewHolder(itemView: View):
    RecyclerView.ViewHolder(itemView),
    RestaurantsListHeaderView {

    /**
     * These views are looked up once, when the holder is created, and reused on every rebind.
     */
    private val infoLabel = itemView.findViewById<TextView>(R.id.results_count_info_label)
    private val noResultsImage = itemView.findViewById<ImageView>(R.id.no_results_image)
    private val locationQuestionContainer: View = itemView.findViewById(R.id.location_popup)
    private val turnOnLocationButton: View = itemView.findViewById(R.id.turn_on_location_button)
    private val dismissLocationButton:View =  itemView.findViewById(R.id.dismiss_location_button)

    override fun setInfo(
        resultsCount: Int,
        displayNoResults: Boolean,
        searchString: String?,
        locationSearchString: String?,
        showLocationQuestion: Boolean,
        callOnTurnOnLocation: () -> Unit,
        callOnTurnOnDismiss: () -> Unit
    ) {
        infoLabel.text = when {
            // With the prompt shown, one or more results are left-aligned. An empty search then
            // uses top-restaurant wording instead of near-you wording.
            showLocationQuestion -> {
                when {
                    resultsCount == 0 ->  {
                        setInfoTextGravityToCenter()
                        // getText keeps any styling held in the resource, unlike the getString
                        // calls used for the other messages.
                        itemView.context.getText(R.string.sorry_we_found_no_restaurants_please_try_again)
                    }
                    resultsCount == 1 -> {
                        setInfoTextGravityToLeft()
                        when {
                            searchString.isNullOrEmpty() ->  itemView.context.getString(R.string.top_restaurant)
                            // The location variant is formatted with searchString as its only
                            // argument.
                            locationSearchString.isNullOrEmpty().not() -> itemView.context.getString(R.string.one_restaurants_found_near_you_location, searchString)
                            else -> itemView.context.getString(R.string.one_restaurant_found_with, searchString)
                        }
                    }
                    else -> {
                        setInfoTextGravityToLeft()
                        when {
                            // The many-results messages take the count through addLocale, while
                            // the one-result messages take no count.
                            searchString.isNullOrEmpty() ->  itemView.context.getString(R.string.top_xxx_restaurants, resultsCount.addLocale())
                            locationSearchString.isNullOrEmpty().not() -> itemView.context.getString(R.string.several_restaurants_found_near_you_location, searchString)
                            else -> itemView.context.getString(R.string.several_restaurants_found_with, resultsCount.addLocale(), searchString)
                        }
                    }
            }
            }
            else -> {
                // Without the prompt, every case is centred, and an empty search uses near-you
                // wording.
                when {
                    resultsCount == 0 -> {
                        setInfoTextGravityToCenter()
                        itemView.context.getText(R.string.sorry_we_found_no_restaurants_please_try_again)
                    }
                    resultsCount == 1 -> {
                        setInfoTextGravityToCenter()
                        when {
                            searchString.isNullOrEmpty() -> itemView.context.getString(R.string.one_restaurant_found_near_you)
                            locationSearchString.isNullOrEmpty().not() -> itemView.context.getString(R.string.one_restaurants_found_near_you_location,searchString)
                            else -> itemView.context.getString(R.string.one_restaurant_found_with,searchString)
                        }
                    }
                    else -> {
                        setInfoTextGravityToCenter()
                        when {
                            searchString.isNullOrEmpty() -> itemView.context.getString(R.string.several_restaurants_found_near_you)
                            locationSearchString.isNullOrEmpty().not() -> itemView.context.getString(R.string.several_restaurants_found_near_you_location,searchString)
                            else -> itemView.context.getString(R.string.several_restaurants_found_with, resultsCount.addLocale(), searchString)
                        }
                    }
                }
            }
        }

        // The label shows for any positive count, and for zero only when displayNoResults is true.
        // For example, 0 results with displayNoResults false hides the label, even though its text
        // was set above.
        infoLabel.isVisible = resultsCount == 0 && displayNoResults || resultsCount > 0
        // The image shows only for zero results, with no prompt showing and displayNoResults true.
        noResultsImage.isVisible = resultsCount == 0 && !showLocationQuestion && displayNoResults
        locationQuestionContainer.isVisible = showLocationQuestion
        // Listeners are set again on each bind, so a recycled holder calls the callbacks from the
        // most recent setInfo call.
        turnOnLocationButton.setOnClickListener { callOnTurnOnLocation.invoke() }
        dismissLocationButton.setOnClickListener {  callOnTurnOnDismiss.invoke()}
    }

    override fun setInfoTextGravityToCenter() {
        infoLabel.gravity = Gravity.CENTER
    }

    /**
     * The gravity is fixed to LEFT rather than START, with the right-to-left lint warning
     * suppressed. As a result, the label stays on the left in right-to-left layouts.
     */
    @SuppressLint("RtlHardcoded")
    override fun setInfoTextGravityToLeft() {
        infoLabel.gravity = Gravity.LEFT
    }
}
