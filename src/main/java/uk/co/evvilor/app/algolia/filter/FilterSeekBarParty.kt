/*
 * Adapts a party-size SeekBar to an InstantSearch NumberView: setText is ignored, and
 * setComputation installs a listener that pushes the chosen value into the computation.
 */
package uk.co.evvilor.app.algolia.filter

import android.view.View
import android.widget.SeekBar
import com.algolia.instantsearch.core.number.Computation
import com.algolia.instantsearch.core.number.NumberView
import com.algolia.instantsearch.core.number.just
import kotlin.math.max
import uk.co.evvilor.app.R

class FilterSeekBarParty(val view: View, val item: FilterAdapter.Item.Party) : NumberView<Int> {
    override fun setText(text: String) {}

    override fun setComputation(computation: Computation<Int>) {
        view.findViewById<SeekBar>(R.id.filterPartySeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress never drops below 1; the filter value is progress + 1
                val fixedProgress = max(1, progress)
                // The user drags to 0, so the bar snaps back to 1 and the computation receives 2;
                // a drag to 5 sends 6.
                seekBar?.progress = fixedProgress
                // Progress set from code reports fromUser false, so only user drags change the
                // filter.
                if (fromUser) computation.just(fixedProgress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }
}
