/*
 * Caches the row's child views once at construction and implements the row view contract by
 * writing text, loading the restaurant image and wiring click areas. Every view reference is
 * nullable, so if an id is absent from the inflated layout, the matching call silently does
 * nothing.
 */
package uk.co.evvilor.app.ui.main.viewsaving

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R
import uk.co.evvilor.app.util.loadImage1
import uk.co.evvilor.app.util.viewsaving.SwipeRevealLayout
import uk.co.evvilor.app.util.viewsaving.ViewBinderHelper

class ViewSavingListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ViewSavingListItemView {

    private var cuisin_type : TextView? = null
    private var total_bill : TextView? = null
    private var saving : TextView? = null
    private var date_details : TextView? = null
    private var restaurants_name : TextView? = null
    /**
     * imageView and restaurant_image both hold the view found by R.id.restaurant_image; the first
     * receives the loaded image, the second the click listener.
     */
    private var imageView: ImageView? = null
    private var layoutEditSaving : LinearLayout? = null
    private var restaurantDetailsLayout : RelativeLayout? = null
    private var layout_total_Saving_click : RelativeLayout? = null
    private var restaurant_image : ImageView? = null


    init {
        cuisin_type = itemView.findViewById(R.id.cuisines_type)
        total_bill = itemView.findViewById(R.id.total_bill)
        saving = itemView.findViewById(R.id.saving)
        date_details = itemView.findViewById(R.id.date_details)
        restaurants_name = itemView.findViewById(R.id.restaurant_name)
        imageView = itemView.findViewById(R.id.restaurant_image)
        layoutEditSaving = itemView.findViewById(R.id.layoutEditSaving)
        restaurantDetailsLayout = itemView.findViewById(R.id.restaurantDetailsLayout)
        layout_total_Saving_click = itemView.findViewById(R.id.layout_total_Saving)
        restaurant_image = itemView.findViewById(R.id.restaurant_image)

    }


    override fun setRestaurantImage(url: String) {
        // Hands the URL to loadImage1 together with the loading_image and no_image_available
        // drawable resources.
        imageView?.loadImage1(url,R.drawable.loading_image,R.drawable.no_image_available)
    }

    override fun setRestaurantName(name: String) {
        restaurants_name?.text = name
    }

    override fun setCuisineType(cuisin_type_: String) {
        cuisin_type?.text = cuisin_type_
    }

    override fun setDate(date_details_: String) {
        this.date_details?.text = date_details_
    }

    override fun setSaving(saving_: String) {
        // Prefixes a pound sign and a space without parsing the value, so "12.50" shows as "£
        // 12.50".
        this.saving?.text = "\u00a3 "+ saving_
    }

    override fun setTotalBill(total_bill_: String) {
        // Same pattern with a label, so "40" becomes "Total Bill: £ 40".
        this.total_bill?.text = "Total Bill: \u00a3 "+ total_bill_
    }

    override fun bindSwipeLayout(binderHelper: ViewBinderHelper, id: String) {
        // The swipe layout is looked up on each call rather than cached in init, and the helper
        // receives it together with the row's id.
        val layout: SwipeRevealLayout? = itemView.findViewById(R.id.swipe_layout)
        binderHelper.bind(layout,id)
    }

    override fun onEditSavingClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener) {
        // setOnClickListener keeps one listener per view, so a later call on a reused holder
        // replaces the earlier one; the lambda forwards to clicked() because the listener type is
        // a plain interface.
        layoutEditSaving?.setOnClickListener { viewSavingListOnClickListener.clicked() }
    }

    override fun onTotalSavingSavingClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener) {
        layout_total_Saving_click?.setOnClickListener { viewSavingListOnClickListener.clicked() }
    }

    override fun onViewRestaurantDetailsClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener) {
        restaurantDetailsLayout?.setOnClickListener { viewSavingListOnClickListener.clicked() }
    }

    override fun onRestaurantImageLogoClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener) {
        // This is the same view that imageView loads into, so tapping the picture fires this
        // callback.
        restaurant_image?.setOnClickListener { viewSavingListOnClickListener.clicked() }
    }

}
