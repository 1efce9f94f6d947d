/*
 * Adapts a presenter to a RecyclerView. The row count and the binding of each row are delegated to
 * the presenter, and each row view is inflated from a checkbox/radio layout and wrapped in a view
 * holder.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R

class AvailabilityFilterAdapter(val presenter: AvailabilityFilterPresenter)
    : RecyclerView.Adapter<CheckboxRadioItemViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.itemsCount
    }

    override fun onBindViewHolder(holder: CheckboxRadioItemViewHolder, position: Int) {
        presenter.onBindRepositoryRowViewAtPosition(position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckboxRadioItemViewHolder {
        // Passing false leaves attaching the view to RecyclerView, which adds rows itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.discover_filter_checkbox_radio, parent, false)
        return CheckboxRadioItemViewHolder(view)
    }
}
