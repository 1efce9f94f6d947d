/*
 * Contract for one config tile: its click handler, image, header text and offer text, implemented
 * by ConfigItemViewHolder.
 */
package uk.co.evvilor.app.ui.apphome

import android.graphics.Bitmap
import uk.co.evvilor.app.util.CommonOnClickListener

interface ConfigItemView {

    fun onItemClickLister(onClickListener: CommonOnClickListener)

    fun setTileImage(bitmap: Bitmap?)

    fun setTileText(text: String)

    fun setOfferText(text: String)
}
