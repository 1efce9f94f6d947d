/*
 * Fills recycled search-result rows for restaurants and cinemas from result models, the device
 * location and image lookups. The sealed base holds protected helpers that find child views by id
 * and set their text, images or visibility. Each subclass's bind calls the helpers it needs, so
 * one list can hold both row types. When a result has no image URL, the helper waits on a suspend
 * lookup through imagesUseCase before handing the URL to Glide, which applies the shared request
 * options.
 */
package uk.co.evvilor.app.algolia.result

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.algolia.search.model.search.Point
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.runBlocking
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.AlgoliaImagesUseCase
import uk.co.evvilor.app.algolia.model.Contact
import uk.co.evvilor.app.algolia.model.Offer
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.algolia.model.toTimeAvailabilities

sealed class ResultViewHolder(
    val view: View,
    val imagesUseCase: AlgoliaImagesUseCase = AlgoliaImagesUseCase(),
) : RecyclerView.ViewHolder(view) {
    /**
     * Centre crop, with the same drawable as placeholder and error, so a failed load leaves the
     * no-image picture in the row.
     */
    private var glideOptions = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.no_image_available)
        .error(R.drawable.no_image_available)

    protected fun bindAddress(contact: Contact) {
        // Missing address parts become empty strings, so the template always gets its three
        // arguments.
        view.findViewById<TextView>(R.id.restaurant_location).text = view.resources.getString(R.string.template_location).format(
            contact.address?.street ?: "",
            contact.address?.town ?: "",
            contact.address?.postcode ?: "",
        )
    }

    protected fun bindTimeAvailabilityIcons(offer: Offer) {
        // Index 0 goes to the party-size icon and indices 1 and 2 to the two day icons; later
        // entries are ignored, and views without an entry keep their current image.
        offer.toTimeAvailabilities().forEachIndexed { index, id ->
            when (index) {
                0 -> itemView.findViewById<ImageView>(R.id.restaurant_party_size).setImageResource(id)
                1 -> itemView.findViewById<ImageView>(R.id.restaurant_day_one).setImageResource(id)
                2 -> itemView.findViewById<ImageView>(R.id.restaurant_day_two).setImageResource(id)
            }
        }
    }

    protected fun bindBookingRequired(restaurant: Result.Restaurant) {
        // One visibility value drives both the text and its icon.
        val visibility = if (restaurant.isBookingRequired) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.call_in_advance).visibility = visibility
        view.findViewById<ImageView>(R.id.call_in_advance_icon).visibility = visibility
    }

    protected fun bindCuisines(restaurant: Result.Restaurant) {
        // A null cuisine list sets the text to null, which empties the view.
        view.findViewById<TextView>(R.id.restaurant_cuisines).text = restaurant.cuisine?.joinToString(", ")
    }

    protected fun bindDistance(point: Point?, location: Location?) {
        val visibility: Int
        // Example: 5000 m is over 1000, so 3.107 mi shows as "3 mi"; 800 m gives 0.497 and shows
        // as "0.50 mi". Both formats use the default locale.
        if (location != null && point != null) { // coordinates supplied
            // A Location is built only so that distanceTo can measure to the result's point.
            val point2 = Location("")
            point2.latitude = point.latitude
            point2.longitude = point.longitude
            val meters = location.distanceTo(point2).toInt()
            val distance = meters / 1609.3440057765 // meters per mile
            val distanceText = if (meters > 1000) String.format("%.0f mi", distance) else String.format("%.2f mi", distance)
            view.findViewById<TextView>(R.id.restaurant_distance).text = distanceText
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        // The distance text and the near-me icon are shown or hidden together.
        view.findViewById<TextView>(R.id.restaurant_distance).visibility = visibility
        view.findViewById<ImageView>(R.id.near_me).visibility = visibility
    }

    protected fun bindCinemaImage(cinema: Result.Cinema) {
        // Without a primary image, look one up for the image id
        val imageUrl = cinema.primaryImage ?: runBlocking {
            // runBlocking waits for the suspend lookup on the calling thread, and Glide starts
            // only after it returns. A null result makes Glide load null.
            imagesUseCase.invoke(cinema.image)?.primaryImage
        }

        Glide.with(view.context)
            .load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(glideOptions)
            .into(view.findViewById<ImageView>(R.id.restaurant_image))
    }

    protected fun bindRestaurantImage(restaurant: Result.Restaurant) {
        // Without a primary image, look one up for the image id
        val imageUrl = restaurant.primaryImage ?: runBlocking {
            imagesUseCase.invoke(restaurant.image)?.primaryImage
        }

        Glide.with(view.context)
            .load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(glideOptions)
            .into(view.findViewById<ImageView>(R.id.restaurant_image))
    }

    protected fun bindName(name: String) {
        view.findViewById<TextView>(R.id.restaurant_name).text = name
    }

    protected fun bindOffer(restaurant: Result.Restaurant) {
        // If availableDay is null, visibility is left unchanged, but the offer name is still set
        // below.
        restaurant.offers.availability.availableDay?.let {
            val availableCount = it.size - if (it.contains("December")) 1 else 0

            // Example: [December, Monday, Sunday, Friday] is filtered to [Monday, Sunday, Friday].
            // Sunday then moves to the front, giving "Sun - Fri" with a count of 3.
            if (it.any { day -> day != "December" }) {
                val availableDays: MutableList<String> = it.filterNot { day ->
                    day == "December"
                }.toMutableList()

                if (availableDays.contains("Sunday")) {
                    availableDays.remove("Sunday")
                    availableDays.add(0, "Sunday")
                }

                // The range uses the first three letters of the first and last entries, in the
                // data's order apart from Sunday.
                val start = availableDays.first().take(3)
                val end = availableDays.last().take(3)

                view.findViewById<TextView>(R.id.restaurant_offer_availability).text = "$start - $end"
            }

            // When December is the only entry, the count is 0 and both offer views are hidden. The
            // availability text is never written in that case.
            if (availableCount == 0) {
                view.findViewById<TextView>(R.id.restaurant_offer_availability).visibility = View.GONE
                view.findViewById<TextView>(R.id.restaurant_offer_name).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.restaurant_offer_availability).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.restaurant_offer_name).visibility = View.VISIBLE
            }
        }
        view.findViewById<TextView>(R.id.restaurant_offer_name).text = restaurant.offers.name
    }

    class Restaurant(view: View) : ResultViewHolder(view) {
        fun bind(restaurant: Result.Restaurant, location: Location?) {
            bindName(restaurant.name)
            // If contact is null the address is not bound, so the view keeps whatever text it had.
            restaurant.contact?.let { bindAddress(it) }
            bindDistance(restaurant.geoloc, location)
            bindCuisines(restaurant)
            bindRestaurantImage(restaurant)
            bindBookingRequired(restaurant)
            bindOffer(restaurant)
            bindTimeAvailabilityIcons(restaurant.offers)
        }
    }

    class Cinema(view: View) : ResultViewHolder(view) {
        /**
         * A cinema row binds only the address, name, image and distance, and reads contact without
         * a null check.
         */
        fun bind(cinema: Result.Cinema, location: Location?) {
            bindAddress(cinema.contact)
            bindName(cinema.name)
            bindCinemaImage(cinema)
            bindDistance(cinema.geoloc, location)
        }
    }
}
