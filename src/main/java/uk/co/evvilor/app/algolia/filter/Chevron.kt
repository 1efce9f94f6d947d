package uk.co.evvilor.app.algolia.filter

import android.widget.ImageView
import uk.co.evvilor.app.R

/** Points up while the row is open and down while it is closed. */
fun ImageView.setChevron(isOpen: Boolean) = setImageResource(if (isOpen) R.drawable.arrow_up else R.drawable.arrow_down)
