/*
 * Common base type for filter list row holders; it adds nothing to RecyclerView.ViewHolder.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
