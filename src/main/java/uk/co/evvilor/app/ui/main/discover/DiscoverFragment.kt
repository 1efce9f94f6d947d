/*
 * Shows the discover screen: a restaurant list with pull-to-refresh, a search box, three filter
 * buttons and a filter overlay. Each control is wired to an injected DiscoverContract.Presenter,
 * and the fragment implements the view callbacks that presenter drives. onViewCreated wires the
 * widgets first and only then calls onViewReady, so the presenter never reaches views that are not
 * set up. Searching goes out to SearchActivity for a result, and the returned text is handed back
 * to the presenter in onActivityResult. onResume swaps the header between the partner-logo layout
 * and the normal layout, depending on whether the presenter returns a logo bitmap.
 */
package uk.co.evvilor.app.ui.main.discover

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.main.BackFlagInterface
import uk.co.evvilor.app.ui.main.CheckableImageView
import uk.co.evvilor.app.ui.main.SnappingLinearLayoutManager
import uk.co.evvilor.app.ui.main.discover.filters.FilterContract
import uk.co.evvilor.app.ui.main.discover.filters.FilterOverlay
import uk.co.evvilor.app.ui.search.SearchActivity

/**
 * Request code that onActivityResult compares against, so that only results coming back from
 * SearchActivity trigger a search.
 */
const val SEARCH_INTENT_CODE = 123

class DiscoverFragment : BaseFragment(), DiscoverContract.View, BackFlagInterface {
    /**
     * Analytics fields are set at construction, so they are in place before any lifecycle callback
     * reads them.
     */
    init {
        screenName = AnalyticsKeys.discoverScreen
        screenTitle = AnalyticsKeys.none
        siteCategory = AnalyticsKeys.siteCategoryDiscover
        sitePageType = AnalyticsKeys.siteCategoryDiscover
        sitePageCategory = AnalyticsKeys.siteCategoryDiscover
    }

    override fun getFragmentTag(): String = DiscoverFragment::class.java.simpleName

    /**
     * Resolved lazily by Koin on first access. The parameter map passes this fragment as the
     * presenter's view under the "DISCOVER_VIEW" key.
     */
    override val presenter: DiscoverContract.Presenter by inject {
        mapOf("DISCOVER_VIEW" to this)
    }

    companion object {
        fun newInstance(): DiscoverFragment {
            return DiscoverFragment()
        }
    }

    override fun getLayoutResId() = R.layout.discover_fragment

    override fun setUpViews() {
        presenter.start()
    }

    override fun releaseResources() {
        presenter.stop()
    }

    /**
     * Installs the snapping layout manager and the presenter's adapter, and adds a scroll listener
     * that asks the presenter for the next page.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView) {
        val layoutManager = SnappingLinearLayoutManager(
                recyclerView.context, LinearLayout.VERTICAL, false)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = presenter.adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // if it's scrolling back towards the top - ignore
                if (dy < 0) return

                val myLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = myLayoutManager.itemCount
                val lastVisibleItem = myLayoutManager.findLastVisibleItemPosition()

                // Fires near the end of the list. Example: 21 items and last visible position 19
                // gives 19 + 2 >= 21, so the presenter is asked. It fires again on later downward
                // scrolls, and canLoadMoreResults in the presenter filters out repeats.
                if (lastVisibleItem + LOAD_NEXT_PAGE_TRIGGER_OFFSET_FROM_THE_END >= totalItemCount) {
                    presenter.onUserReachedEndOfList()
                }
            }
        })
    }

    /**
     * Shows either the stored search text or the placeholder string, and shows the clear button
     * only when a search is stored. It is rerun after the search changes so the box matches the
     * presenter's value.
     */
    private fun setupSearchBox() {
        val searchString = presenter.searchString
        if (searchString.isEmpty()) {
            view!!.findViewById<TextView>(R.id.search).text = getString(R.string.search)
            hideClearSearch()
        } else {
            view!!.findViewById<TextView>(R.id.search).text = searchString
            showClearSearch()
        }
        view!!.findViewById<TextView>(R.id.search).isSelected = true
    }

    /**
     * Needs the inflated view because of the view!! lookups, so it is only called from
     * onViewCreated.
     */
    private fun setupView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh).setOnRefreshListener { presenter.refreshFromServer() }

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.restaurants_recycler_view)

        setupRecyclerView(recyclerView)

        view!!.findViewById<TextView>(R.id.search).setOnClickListener { presenter.onSearchBoxPressed() }

        view!!.findViewById<ProgressBar>(R.id.loading_overlay).indeterminateDrawable.setColorFilter(0xFFFF0000.toInt(), android.graphics.PorterDuff.Mode.MULTIPLY)

        view!!.findViewById<CheckedTextView>(R.id.availability_btn).setOnClickListener { presenter.onAvailabilityFilterPressed() }

        view!!.findViewById<CheckedTextView>(R.id.cuisines_btn).setOnClickListener { presenter.onCuisinesFilterPressed() }

        view!!.findViewById<CheckableImageView>(R.id.filter_ib).setOnClickListener { presenter.onOtherFilterPressed() }

        // Tells the overlay how much vertical space lies below the app bar. verticalOffset is 0
        // when the bar is expanded and negative as it collapses. Example: fragment height 1600,
        // bar height 300, offset -100 gives 1600 + 100 - 300 = 1400.
        view!!.findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            view?.let {
                val filterOverlay = view!!.findViewById<View>(R.id.filter_overlay) as FilterOverlay
                filterOverlay.setPreviewOffsetDistance(it.height - verticalOffset - appBarLayout.height)
            }
        })

        setupSearchBox()

        // The presenter clears the stored search and reloads the list, then the box is redrawn at
        // once to show the placeholder.
        view!!.findViewById<ImageView>(R.id.clear_search).setOnClickListener {
            presenter.resetSearchString()
            setupSearchBox()
        }
    }

    /**
     * The hosting activity itself acts as the Location source. The cast requires the host to be a
     * BaseActivity.
     */
    override val location: Location? get() {
        return (activity as BaseActivity)
    }

    override fun hideClearSearch() {
        view!!.findViewById<ImageView>(R.id.clear_search).visibility = View.GONE
    }

    override fun hideExternalLoader() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh).isRefreshing = false
    }

    override fun hideLoading() {
        view!!.findViewById<ProgressBar>(R.id.loading_overlay).visibility = View.GONE
    }

    /**
     * Keys not listed here are ignored. Details is started from the activity without a result.
     * Search is started from the fragment for a result, so this fragment's onActivityResult
     * receives it.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "DISCOVER_DETAILS_VIEW" -> {
                activity?.let {
                    it.startActivity(Intent(context, DiscoverDetailsActivity::class.java)
                            .putExtra(AnalyticsKeys.activityName, screenName)
                    )
                }
            }
            "SEARCH_VIEW" -> {
                startActivityForResult(
                    Intent(context, SearchActivity::class.java)
                        .putExtra("Search Result", presenter.searchString)
                        .putExtra(AnalyticsKeys.activityName, screenName),
                    SEARCH_INTENT_CODE
                )
            }
        }
    }

    /**
     * Only RESULT_OK with SEARCH_INTENT_CODE is handled. A missing extra becomes an empty search,
     * which then shows the placeholder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SEARCH_INTENT_CODE && resultCode == Activity.RESULT_OK) {
            presenter.search(data?.getStringExtra("Search Result") ?: "")
            setupSearchBox()
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * screenState is set before super.onResume, and the presenter may reload filters or refresh
     * before the logo is read.
     */
    override fun onResume() {
        screenState = AnalyticsKeys.screenStateLoaded
        super.onResume()
        presenter.onResume()

        val partnerLogoBitmap = presenter.partnerLogo
        // With a logo, the partner layout is shown and the normal one hidden. Otherwise the image
        // is cleared and the normal layout shown, so a stale logo is never kept.
        if (partnerLogoBitmap != null) {
            view!!.findViewById<ImageView>(R.id.logo_partner).setImageBitmap(partnerLogoBitmap)
            view!!.findViewById<LinearLayout>(R.id.linear_layout_partner_logo).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.linear_layout_normal).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.logo_partner).setImageBitmap(null)
            view!!.findViewById<LinearLayout>(R.id.linear_layout_partner_logo).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.linear_layout_normal).visibility = View.VISIBLE
        }
    }

    /**
     * The analytics section is set before super, the views are wired, and the presenter is
     * notified last.
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        AnalyticsKeys.Value.siteSection = AnalyticsKeys.siteCategoryDiscover
        super.onViewCreated(view, savedInstanceState)
        setupView()
        presenter.onViewReady()
    }

    /**
     * Posted to the view's queue so it runs after the current call returns, for example after the
     * adapter change the presenter makes just before calling this.
     */
    override fun scrollToTop() {
        view!!.findViewById<RecyclerView>(R.id.restaurants_recycler_view).post {
            view!!.findViewById<RecyclerView>(R.id.restaurants_recycler_view).smoothScrollToPosition(0)
        }
    }

    override fun showClearSearch() {
        view!!.findViewById<ImageView>(R.id.clear_search).visibility = View.VISIBLE
    }

    /**
     * The error flag is forwarded unchanged. The presenter sets it when the list this filter needs
     * could not be loaded.
     */
    override fun showFilter(presenter: FilterContract.Presenter, error: Boolean) {
        val filterOverlay = view!!.findViewById<FilterOverlay>(R.id.filter_overlay)
        filterOverlay.showFilter(presenter, error)
    }

    override fun showLoading() {
        view!!.findViewById<ProgressBar>(R.id.loading_overlay).visibility = View.VISIBLE
    }

    /**
     * A button is checked when its filter is not clear, as decided by the presenter's
     * updateFilterButtons.
     */
    override fun updateAvailabilityFilterButton(selected: Boolean) {
        view!!.findViewById<CheckedTextView>(R.id.availability_btn).isChecked = selected
    }

    override fun updateCuisinesFilterButton(selected: Boolean) {
        view!!.findViewById<CheckedTextView>(R.id.cuisines_btn).isChecked = selected
    }

    override fun updateOtherFilterButton(selected: Boolean) {
        view!!.findViewById<CheckableImageView>(R.id.filter_ib).isChecked = selected
    }

}
