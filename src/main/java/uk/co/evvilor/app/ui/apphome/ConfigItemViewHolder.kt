/*
 * Holds one config tile's views and implements ConfigItemView by writing into them. Each view is
 * looked up once, when the holder is created, and is then reused on every bind. Each view is
 * nullable and each setter uses a safe call, so if the layout lacks one of the ids, that setter
 * does nothing instead of throwing.
 */
package uk.co.evvilor.app.ui.apphome

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R
import uk.co.evvilor.app.util.CommonOnClickListener

class ConfigItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ConfigItemView {

    private var headerText: TextView? = itemView.findViewById(R.id.textview_header_tile)
    private var offerText: TextView? = itemView.findViewById(R.id.textview_offer_tile)
    private var imageView: ImageView? =  itemView.findViewById(R.id.imageview_tile)
    private var cardView: LinearLayout? = itemView.findViewById(R.id.cardView)

    override fun onItemClickLister(onClickListener: CommonOnClickListener) {

        // Only taps on the cardView container reach the listener; taps elsewhere on the item view
        // are ignored.
        cardView?.setOnClickListener { onClickListener.clicked() }
    }

    override fun setTileImage(bitmap: Bitmap?) {

        imageView?.setImageBitmap(bitmap)
    }

    override fun setTileText(text: String) {

        headerText?.text = text
    }

    override fun setOfferText(text: String) {

        offerText?.text = text
    }
}
