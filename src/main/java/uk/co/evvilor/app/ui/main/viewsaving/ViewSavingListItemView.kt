/*
 * Describes one row of the savings list as a passive view: callers push ready-made strings and an
 * image URL into it, bind its swipe layout through a ViewBinderHelper under a row id, and register
 * a separate ViewSavingListOnClickListener for each of four tappable areas.
 */
package uk.co.evvilor.app.ui.main.viewsaving

import uk.co.evvilor.app.util.viewsaving.ViewBinderHelper

interface ViewSavingListItemView {

    fun setRestaurantImage(url: String)

    fun setRestaurantName(name: String)

    fun setCuisineType(cuisine_type: String)

    fun setDate(date_details: String)

    fun setSaving(saving: String)

    fun setTotalBill(total_bill: String)

    fun bindSwipeLayout(binderHelper: ViewBinderHelper, id: String)

    fun onEditSavingClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener)

    fun onTotalSavingSavingClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener)

    fun onViewRestaurantDetailsClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener)

    fun onRestaurantImageLogoClickListener(viewSavingListOnClickListener: ViewSavingListOnClickListener)

}
