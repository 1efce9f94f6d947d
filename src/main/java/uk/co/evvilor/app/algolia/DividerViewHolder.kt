package uk.co.evvilor.app.algolia

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder for [Divider]
 */
class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view)
