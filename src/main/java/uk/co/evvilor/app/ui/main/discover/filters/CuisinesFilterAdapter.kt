/*
 * Lists the cuisine filter rows. It inflates the same checkbox/radio layout for every row and
 * hands both binding and the item count to CuisinesFilterPresenter. All row data and click
 * behaviour therefore live in the presenter.
 */
package uk.co.evvilor.app.ui.main.discover.filters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R

class CuisinesFilterAdapter(val presenter: CuisinesFilterPresenter) : RecyclerView.Adapter<CheckboxRadioItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckboxRadioItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add the view to the parent twice.
        val view = inflater.inflate(R.layout.discover_filter_checkbox_radio, parent, false)

        return CheckboxRadioItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: CheckboxRadioItemViewHolder, position: Int) {
        presenter.onBindRepositoryRowViewAtPosition(position, holder)
    }

    /**
     * The count is read from the presenter on each call, so it tracks the presenter's data
     * whenever the adapter is notified.
     */
    override fun getItemCount(): Int {
        return presenter.itemsCount
    }
}
