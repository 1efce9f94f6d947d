/*
 * Binds one restaurant row of the discover list. The presenter pushes text, an image URL and a
 * click callback through the RestaurantsListItemView setters, and each setter writes straight into
 * a child view. The holder keeps no data of its own, so a recycled holder shows whatever the last
 * bind set until it is bound again.
 */
package uk.co.evvilor.app.ui.main.discover

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uk.co.evvilor.app.R
import uk.co.evvilor.app.util.loadImage

class RestaurantsListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    RestaurantsListItemView {

    /**
     * The child views are looked up once per holder, so rebinding while scrolling does not repeat
     * findViewById.
     */
    private val imageView: ImageView = itemView.findViewById(R.id.image_view)
    private val offerNameLabel: TextView = itemView.findViewById(R.id.offer_name_label)
    private val daysAvailableLabel: TextView = itemView.findViewById(R.id.days_available_label)
    private val restaurantNameLabel: TextView = itemView.findViewById(R.id.restaurant_name_label)
    private val cuisinesLabel: TextView = itemView.findViewById(R.id.cuisines_label)
    private val locationLabel: TextView = itemView.findViewById(R.id.location_label)

    override fun setCuisinesLabel(cuisines: String) {
        cuisinesLabel.text = cuisines
    }

    override fun setDaysAvailableLabelLabel(daysAvailable: String) {
        daysAvailableLabel.text = daysAvailable
    }

    override fun setImageUrl(url: String?) {
        // The two drawables are passed to loadImage as the loading image and the error image for
        // this row.
        imageView.loadImage(url, R.drawable.loading_image, R.drawable.error_placeholder_image)
    }

    override fun setLocationLabel(location: String) {
        locationLabel.text = location
    }

    override fun setNameLabel(name: String) {
        restaurantNameLabel.text = name
    }

    override fun setOfferName(offerName: String) {
        offerNameLabel.text = offerName
    }

    /**
     * View.setOnClickListener replaces any earlier listener, so a recycled row only reports taps
     * for the restaurant it was last bound to.
     */
    override fun setOnClickListener(restaurantsListClickListener: RestaurantsListOnClickListener) {
        itemView.setOnClickListener {
            restaurantsListClickListener.clicked()
        }
    }
}
