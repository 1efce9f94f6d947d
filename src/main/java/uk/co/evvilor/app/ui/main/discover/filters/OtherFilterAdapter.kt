/*
 * Adapts OtherFilterPresenter to a RecyclerView: item count, view type and binding all come from
 * the presenter, while this class only turns each view type into an inflated layout and its
 * matching holder.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R

class OtherFilterAdapter(val presenter: OtherFilterPresenter) : RecyclerView.Adapter<FilterItemViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        return presenter.getItemType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        when (viewType) {
            OTHER_FILTER_ITEM_TYPE_LABEL -> return LabelItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.other_filter_label_list_item, parent, false))
            OTHER_FILTER_ITEM_TYPE_PARTY_SIZE_SLIDER -> return PartySizeItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.other_filter_party_size_list_item, parent, false))
            // Labeled checkbox rows and expandable rows share one layout and holder.
            OTHER_FILTER_ITEM_TYPE_LABELED_CHECKBOX, OTHER_FILTER_ITEM_TYPE_EXPANDABLE -> return CheckboxWithTitleItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.discover_filter_checkbox_dropdown, parent, false))
            else -> return CheckboxRadioItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.discover_filter_checkbox_radio, parent, false))
        }
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        // The presenter fills the holder for this row.
        presenter.onBindRepositoryRowViewAtPosition(position, holder)
    }

    override fun getItemCount(): Int {
        return presenter.getItemsCount()
    }
}
