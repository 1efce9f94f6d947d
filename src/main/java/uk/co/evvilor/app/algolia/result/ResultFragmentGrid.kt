/*
 * Drives a search-results screen from a view model shared with the activity. A response
 * subscription made in onCreate feeds the first 100 decoded hits to a MapAdapter, and the first
 * non-null hit list starts a one-time observation that pushes paged restaurant data into the grid
 * adapter. A second response subscription, bound to the view's lifetime, toggles the list, stats
 * and no-result views and reports whether there were hits. The banner is observed only between
 * onResume and onPause, and geolocation updates set the location the adapter passes to each bind.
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
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.item.StatsTextView
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.stats.connectView
import com.algolia.search.helper.deserialize
import com.algolia.search.model.response.ResponseSearch
import com.google.android.material.appbar.AppBarLayout
import uk.co.evvilor.app.R
import uk.co.evvilor.app.StatsDCGPresenter
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import uk.co.evvilor.app.algolia.map.MapAdapter
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.algolia.setupNoResult
import uk.co.evvilor.app.util.loadImage

class ResultFragmentGrid : Fragment() {

    /**
     * Scoped to the activity, so sibling fragments see the same searcher, stats and live data.
     */
    private val viewModel: AlgoliaViewModel by lazy { activityViewModels<AlgoliaViewModel>().value }
    private val connectionHandler = ConnectionHandler()
    private val adapter = ResultAdapterGrid()
    private val adapterGrid = MapAdapter()
    /**
     * Holds the latest decoded hits, capped at 100, or null when the response had no hits.
     */
    private var results: List<Result>? = null
    /**
     * Makes sure restaurants is observed only once, however many responses arrive.
     */
    private var restaurantsObserved = false

    private fun configureStats() {
        val statsTextView = StatsTextView(requireView().findViewById<AppCompatTextView>(R.id.statsTextView))
        connectionHandler += viewModel.stats.connectView(statsTextView, StatsDCGPresenter())
    }

    private fun startObserveRestaurantData() {
        if (restaurantsObserved) return
        restaurantsObserved = true

        viewModel.restaurants.observe(this) {
            adapter.submitData(lifecycle, it)

            // Jumps back to the top whenever fresh paging data arrives for a non-empty list.
            if (adapter.itemCount != 0) requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.apply {

            // Registered here and removed in onDestroy, so it outlives the view; it must not touch
            // requireView.
            searcherIndex.response.subscribePast(responseCallback)

            geolocation.observe(this@ResultFragmentGrid) {

                // A null first value leaves the previous location in place.
                it.first?.run {
                    adapter.location = Location("").apply {

                        latitude = this@run.latitude.toDouble()
                        longitude = this@run.longitude.toDouble()
                    }
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.algolia_result_fragment, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
        connectionHandler.disconnect()
        // Removed here because the callback reads requireView, which throws once the view is gone.
        viewModel.searcherIndex.response.unsubscribe(noResultCallback)
    }

    override fun onDestroy() {
        viewModel.searcherIndex.response.unsubscribe(responseCallback)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the observe in onResume so that repeated resumes never stack banner
        // observers.
        viewModel.bannerData.removeObservers(this)

    }

    override fun onResume() {
        super.onResume()

        viewModel.bannerData.observe(this) {
            // A non-empty banner value is loaded into the image and the app bar is shown; null or
            // empty hides the app bar.
            if (it != null && it.isNotEmpty()) {
                val imageView: ImageView = requireView().findViewById(R.id.image_view)
                imageView.loadImage(
                    it,
                    0, 0
                )
                requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configureStats()
        requireView().findViewById<RecyclerView>(R.id.list).apply {

            // Two columns; turning off item animation keeps cells from animating when paged data
            // is replaced.
            layoutManager = GridLayoutManager(requireContext(), 2)
            itemAnimator = null

            addItemDecoration(GridItemDecoration)
            adapter = this@ResultFragmentGrid.adapter
        }

        setupNoResult(viewModel)

        // Subscribed only after the view exists, since the callback looks up views.
        viewModel.searcherIndex.response.subscribePast(noResultCallback)
    }

    /**
     * A null response or null hits sets results and the map list to null without starting the
     * restaurant observation.
     */
    private val responseCallback: (ResponseSearch?) -> Unit = { search ->

        val list = search?.hits?.deserialize(Result)?.take(100)
        results = list
        adapterGrid.submitList(list)
        if (list != null) startObserveRestaurantData()
    }

    private val noResultCallback: (ResponseSearch?) -> Unit = callback@{ search ->

        if (search != null) {

            // With hits, the list and stats are shown and the callback returns early after
            // reporting true, so the false report below applies only to zero hits or a null
            // response.
            if (search.nbHits != 0) {

                requireView().findViewById<TextView>(R.id.noResult).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.statsTextView).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE

                viewModel.resultCount(true)

                if (adapter.itemCount != 0) requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
                return@callback
            } else {

                // Zero hits shows the no-result text and hides the stats and list.
                requireView().findViewById<TextView>(R.id.noResult).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.statsTextView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            }
        }

        // Also reached for a null response, which leaves visibility unchanged.
        viewModel.resultCount(false)
    }
}
