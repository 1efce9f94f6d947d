/*
 * Binds the party-size row: a seek bar, a number label and twelve figure images. setCount pushes a
 * value from the data into all three, and setProgressListener forwards every seek bar change to
 * the presenter. The presenter stores the value and calls setCount back with it.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import uk.co.evvilor.app.R

/**
 * Special case of FilterItemViewHolder. This seekbar mechanic is
 * used for selecting party sizes.
 */
class PartySizeItemViewHolder(itemView: View) : FilterItemViewHolder(itemView) {
    /**
     * The row's seek bar; its progress is the party size itself, with no offset.
     */
    private val progress: SeekBar = itemView.findViewById<SeekBar>(R.id.slider)
    private val countLabel: TextView = itemView.findViewById<TextView>(R.id.party_size_number)
    /**
     * Twelve figures, so counts above twelve show all of them.
     */
    private val figures: List<View> = listOf<View>(
        itemView.findViewById<ImageView>(R.id.ps0),
        itemView.findViewById<ImageView>(R.id.ps1),
        itemView.findViewById<ImageView>(R.id.ps2),
        itemView.findViewById<ImageView>(R.id.ps3),
        itemView.findViewById<ImageView>(R.id.ps4),
        itemView.findViewById<ImageView>(R.id.ps5),
        itemView.findViewById<ImageView>(R.id.ps6),
        itemView.findViewById<ImageView>(R.id.ps7),
        itemView.findViewById<ImageView>(R.id.ps8),
        itemView.findViewById<ImageView>(R.id.ps9),
        itemView.findViewById<ImageView>(R.id.ps10),
        itemView.findViewById<ImageView>(R.id.ps11)
    )

    interface ProgressListener {
        fun onProgressChanged(value: Int)
    }

    fun setCount(count: Int) {
        countLabel.text = count.toString()

        for (i in 0 until figures.size) {
            // Hidden figures use INVISIBLE rather than GONE, so the row keeps its layout width. A
            // count of 3 shows ps0 to ps2.
            figures[i].visibility = if (i < count) View.VISIBLE else View.INVISIBLE
        }

        // Skips reassigning progress when it already matches, so the callback's round trip through
        // the presenter back into setCount does not set progress again.
        if (progress.progress != count) {
            progress.progress = count
        }
    }

    fun setProgressListener(progressListener: ProgressListener) {
        progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Forwards every change, whether from the user or from setCount, because fromUser
                // is ignored.
                progressListener.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }
}
