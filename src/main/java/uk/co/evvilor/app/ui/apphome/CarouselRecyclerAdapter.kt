/*
 * Binds carousel bitmaps into inflated card views and reports taps to a CellClickListener by
 * adapter position. getItemCount reports twice commonfunction.carouselItem, and binding picks the
 * bitmap by position modulo intCarouselTilesCount, so the strip repeats. For example, with three
 * tiles, position 7 shows image 1. Any exception while binding, such as an index past the end of
 * carouselImages, is logged at info level, and the recycled view keeps its earlier image.
 */
package uk.co.evvilor.app.ui.apphome

import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R
import uk.co.evvilor.app.util.commonfunction

/**
 * Shows the carousel images in a repeating strip; the item count and tile count come from
 * commonfunction.
 */
class CarouselRecyclerAdapter(val carouselImages: List<Bitmap>, val cellClickListener: CellClickListener) : RecyclerView.Adapter<CarouselRecyclerAdapter.ViewHolder>() {
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemImage: ImageView = itemView.findViewById(R.id.item_image)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.carousel_card_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        try {
            // The lambda captures the position from bind time and passes that adapter position,
            // not the wrapped image index, to the listener.
            viewHolder.itemView.setOnClickListener { cellClickListener.onCarouselClickListener(position) }
            // Positions wrap around the available tiles
            viewHolder.itemImage.setImageBitmap(carouselImages[position % commonfunction.intCarouselTilesCount])
        } catch (e: Exception) {
            Log.i("Carousel", e.toString())
        }

    }

    override fun getItemCount(): Int {
        // The doubled count lets the strip run through the images more than once before it ends.
        return commonfunction.carouselItem *2
    }
}
