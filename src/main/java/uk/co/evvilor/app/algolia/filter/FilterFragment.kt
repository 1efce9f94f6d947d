/*
 * Shows the search filters in a full-screen dialog, sharing the activity's AlgoliaViewModel and
 * its filter adapter. onCreate may swap the adapter's list to a restaurant or cinema mode list.
 * onViewCreated links the stats and clear-filter widgets through one ConnectionHandler and
 * attaches the shared adapter to the list. onDestroyView detaches the adapter and drops those
 * links.
 */
package uk.co.evvilor.app.algolia.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.filter.clear.DefaultFilterClearView
import com.algolia.instantsearch.android.item.StatsTextView
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.filter.clear.connectView as connectFilterClear
import com.algolia.instantsearch.stats.connectView as connectStats
import uk.co.evvilor.app.R
import uk.co.evvilor.app.StatsDCGPresenter
import uk.co.evvilor.app.algolia.AlgoliaViewModel

class FilterFragment : DialogFragment() {
    /**
     * The view model comes from the activity's viewModelStore, so the same instance and adapter
     * are shared with the activity and outlive this dialog; lazy delays the lookup until onCreate,
     * when requireActivity() works.
     */
    private val viewModel: AlgoliaViewModel by lazy { createViewModelLazy(AlgoliaViewModel::class, { requireActivity().viewModelStore }).value }
    private val connection = ConnectionHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
        // Sections 16 and 17 decide which filter mode to restore
        val restaurantCollapsed: Boolean = viewModel.adapterFilter.currentList.any { it is FilterAdapter.Item.Section && it.id == 16 && it.isOpen }
        val cinemaCollapsed: Boolean = viewModel.adapterFilter.currentList.any { it is FilterAdapter.Item.Section && it.id == 17 && it.isOpen }
        val isRestaurant = viewModel.hasRestaurants()
        val isCinema = viewModel.hasCinemas()
        // If both modes apply and both sections are open, the restaurant branch wins; if no
        // condition holds, the current list is left as it is.
        if (isRestaurant && cinemaCollapsed) viewModel.adapterFilter.submitList(viewModel.modeRestaurant)
        else if (isCinema && restaurantCollapsed) viewModel.adapterFilter.submitList(viewModel.modeCinema)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.algolia_filter_fragment, container, false)

    override fun onDestroyView() {
        // The adapter belongs to the view model and outlives this view, so it is unhooked here
        // before the view is destroyed.
        view?.findViewById<RecyclerView>(R.id.filterList)?.adapter = null
        super.onDestroyView()
        // Ends every link added in onViewCreated so the stats and clear widgets no longer update
        // views that are gone.
        connection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // Each += keeps the link in connection so that onDestroyView can end it.
        connection += viewModel.stats.connectStats(StatsTextView(requireView().findViewById(R.id.filterStats)), StatsDCGPresenter())
        connection += viewModel.clear.connectFilterClear(DefaultFilterClearView(requireView().findViewById(R.id.filterReset)))
        with(requireView().findViewById<RecyclerView>(R.id.filterList)) {
            layoutManager = LinearLayoutManager(context)
            adapter = viewModel.adapterFilter
        }
        // Both buttons only dismiss; this screen has no separate step that commits the filters.
        requireView().findViewById<TextView>(R.id.filterApply).setOnClickListener { dismiss() }
        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener { dismiss() }
    }
}
