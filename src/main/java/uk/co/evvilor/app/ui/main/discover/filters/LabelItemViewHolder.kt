/*
 * A FilterItemViewHolder for label rows that adds nothing to its parent.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.View

class LabelItemViewHolder(itemView: View) : FilterItemViewHolder(itemView)
