/*
 * Shows search results from a view model shared with the host activity as a scrolling list, with a
 * stats line, an empty-state message and an optional banner. LiveData observers registered in
 * onCreate feed result data and the user's location into the adapter. A searcher response
 * subscription added in onViewCreated switches between the empty state and the list by hit count.
 * A banner observer set in onResume shows or hides the app bar, and onDestroyView undoes the stats
 * connection and the response subscription.
 */
package uk.co.evvilor.app.algolia.result

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.item.StatsTextView
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.stats.connectView
import com.algolia.search.model.response.ResponseSearch
import com.google.android.material.appbar.AppBarLayout
import uk.co.evvilor.app.R
import uk.co.evvilor.app.StatsDCGPresenter
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import uk.co.evvilor.app.algolia.setupNoResult
import uk.co.evvilor.app.util.loadImage

class ResultFragmentList : Fragment() {

    /**
     * Resolved from the activity's ViewModelStore, so fragments of the same activity share one
     * instance; lazy delays lookup until first use, when an activity must be attached.
     */
    private val viewModel: AlgoliaViewModel by lazy {
        createViewModelLazy(AlgoliaViewModel::class, { requireActivity().viewModelStore }).value
    }
    /**
     * Collects view-bound connections so onDestroyView can release them all with one disconnect
     * call.
     */
    private val connectionHandler = ConnectionHandler()

    private val adapter = ResultAdapterList()

    // Shows the empty state when a search returns no hits, otherwise the stats and the list
    private val noResultCallback: (ResponseSearch?) -> Unit = callback@{ search ->
        search?.let {
            // A null response skips this block and reaches resultCount(false), the same outcome as
            // zero hits.
            if (it.nbHits == 0) {
                view?.let { v ->
                    v.findViewById<TextView>(R.id.noResult).visibility = View.VISIBLE
                    v.findViewById<AppCompatTextView>(R.id.statsTextView).visibility = View.GONE
                    v.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                }
            } else {
                view?.let {v ->
                    v.findViewById<TextView>(R.id.noResult).visibility = View.GONE
                    v.findViewById<AppCompatTextView>(R.id.statsTextView).visibility = View.VISIBLE
                    v.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                }
                // Only a response with at least one hit reports true; the return below skips the
                // false call at the end.
                viewModel.resultCount(true)
                // Scrolls new results back to the top, but only when the adapter already holds
                // items.
                if (adapter.itemCount != 0) view?.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(0)
                return@callback
            }
        }
        viewModel.resultCount(false)
    }


    private fun configureStats() {
        // view!! requires the view to exist, so this may only run from onViewCreated or later.
        val statsTextView = StatsTextView(
            view!!.findViewById(R.id.statsTextView)
        )

        // This stats connection is held by this fragment's connectionHandler and is released in
        // onDestroyView.
        connectionHandler += viewModel.stats.connectView(
            statsTextView,
            presenter = StatsDCGPresenter(),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers are tied to the fragment's lifecycle, not the view's, so the view may be
        // absent and is looked up with null checks.
        viewModel.restaurants.observe(this) {
            adapter.submitData(lifecycle, it)
            if (adapter.itemCount != 0) view?.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(0)
        }

        viewModel.geolocation.observe(this) {
            // A null first element leaves the adapter's previous location unchanged.
            if (it.first != null) {
                    val location = Location("")
                    location.latitude = it.first!!.latitude
                    location.longitude = it.first!!.longitude
                    adapter.location = location
            }
        }
    }
    override fun onPause() {
        super.onPause()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.algolia_result_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureStats()
        with(view.findViewById<RecyclerView>(R.id.list)) {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = null
            adapter = this@ResultFragmentList.adapter
        }
        setupNoResult(viewModel)
        // subscribePast also delivers the current response, so a recreated view shows the right
        // state at once.
        viewModel.searcherIndex.response.subscribePast(noResultCallback)
    }

    override fun onResume() {
        super.onResume()
        // The fragment lifecycle survives pause and resume, so observers are cleared first to
        // avoid adding a duplicate on every resume.
        viewModel.bannerData.removeObservers(this)
        viewModel.bannerData.observe(this) { it ->
            if (!it.isNullOrEmpty()) {
                val imageView = view?.findViewById<ImageView>(R.id.image_view)
                imageView?.loadImage(it, 0, 0)
                view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.visibility = View.VISIBLE
            } else view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both releases are paired with setup in onViewCreated; unsubscribe works because the same
        // callback instance is passed.
        connectionHandler.disconnect()
        viewModel.searcherIndex.response.unsubscribe(noResultCallback)
    }
}
