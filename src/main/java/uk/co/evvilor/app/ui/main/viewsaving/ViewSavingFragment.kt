/*
 * Shows the user's recorded savings in a swipeable list backed by the injected presenter. On every
 * resume, setupView wires the RecyclerView and the pull-to-refresh control, then asks the
 * presenter to refresh when commonfunction.InternetCheck() passes. Otherwise it shows the
 * no-connection error. The presenter calls back to set the total, toggle the empty state, show or
 * hide loading, and open the editor or details screens. Open swipe rows live in
 * presenter.binderHelper, and closeLayout resets them. The shared isSwipe flag marks a
 * pull-started refresh until hideP2RLoading clears it.
 */
package uk.co.evvilor.app.ui.main.viewsaving

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.android.synthetic.main.view_saving_fragment.view.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.buy.BuyMembership
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.BackFlagInterface
import uk.co.evvilor.app.ui.main.SnappingLinearLayoutManager
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.recordsaving.RecordSavingActivity
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.app.util.commonfunction

class ViewSavingFragment : BaseFragment(), ViewSavingContract.View, BackFlagInterface {


    /**
     * Resolved lazily on first access, passing this fragment to the definition under the key
     * VIEW_SAVING.
     */
    override val presenter: ViewSavingContract.Presenter by inject { mapOf("VIEW_SAVING" to this) }

    private var scrollListener: RecyclerView.OnScrollListener? = null

    companion object {
        /**
         * Held in the companion, so it is shared by every instance; it is set when a pull gesture
         * starts and cleared in hideP2RLoading.
         */
        var isSwipe: Boolean = false

        fun newInstance(): ViewSavingFragment {
            return ViewSavingFragment()
        }
    }

    /**
     * Set at construction, so the analytics fields are filled before any lifecycle callback.
     */
    init {
        siteCategory = AnalyticsKeys.siteCategoryViewSaving
        sitePageType = AnalyticsKeys.siteCategoryViewSaving
        sitePageCategory = AnalyticsKeys.siteCategoryViewSaving
    }

    override fun getFragmentTag(): String {
        return ViewSavingFragment::class.java.simpleName
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(getLayoutResId(), container, false)

    override fun getLayoutResId(): Int = R.layout.view_saving_fragment

    override fun releaseResources() {
        presenter.stop()
    }


    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Undeliverable Rx errors are ignored
        RxJavaPlugins.setErrorHandler { }
    }

    override fun setUpViews() {

        presenter.start()
    }

    /**
     * Runs on every resume, so the previous scroll listener is removed before a new one is added;
     * otherwise listeners would pile up on the same RecyclerView.
     */
    private fun setupRecyclerView(recycler_view_saving: RecyclerView) {

        val context = recycler_view_saving.context
        recycler_view_saving.layoutManager = SnappingLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false)

        recycler_view_saving.adapter = presenter.adapter
        view!!.pull_to_refresh.setColorSchemeColors(resources.getColor(R.color.button_main_color), resources.getColor(R.color.button_main_color), resources.getColor(R.color.button_main_color))
        // The overlay is hidden in both branches, leaving the pull spinner as the only indicator
        // during a pull refresh.
        view!!.pull_to_refresh.setOnRefreshListener {
            isSwipe = true
            if (commonfunction.InternetCheck()) {
                presenter.refreshFromServer()
            } else {
                showNoConnectionError()
                hideP2RLoading()
            }
            view!!.loading_overlay_viewSaving.visibility = View.GONE
        }
        scrollListener?.let { recycler_view_saving.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward content scrolls (positive dy) close open rows; upward scrolling
                // leaves them as they are.
                if (dy > 0) {

                    closeLayout()
                }
            }
        }
        recycler_view_saving.addOnScrollListener(scrollListener!!)

    }

    /**
     * Called from onResume, after the view exists, which the non-null assertions require.
     */
    fun setupView() {
        val view = this.view!!.recycler_view_saving
        setupRecyclerView(view)
        if (commonfunction.InternetCheck()) {
            presenter.refreshFromServer()
        } else {
            showNoConnectionError()
            hideP2RLoading()
        }
    }

    /**
     * Open rows are closed after launching the editor so no row is left swiped open when the user
     * returns.
     */
    override fun addSaving(userid: String, restName: String, totalBill: String, totalSaving: String, isAmend: Boolean) {
        RecordSavingActivity.startAsModal(screenName, activity!!, userid, "ViewSavingFragment", restName, totalBill, totalSaving, isAmend)
        closeLayout()
    }

    /**
     * Clearing both maps and redrawing the whole adapter brings every row back to its closed
     * position.
     */
    override fun closeLayout() {
        presenter.binderHelper.mapStates.clear()
        presenter.binderHelper.mapLayouts.clear()
        presenter.adapter.notifyDataSetChanged()
    }

    override fun viewTotalSaving(totalSaving: String) {
        // The text is prefixed with a pound sign and otherwise used as given, so "12.50" shows as
        // "£12.50".
        view!!.total_saving.text = "\u00a3" + totalSaving
    }

    /**
     * true shows the no-results container and hides the header and swipe hint; false does the
     * reverse.
     */
    override fun noResultFound(isFlag: Boolean) {
        if (!isFlag) {
            view!!.swipe_right_title.visibility = View.VISIBLE
            view!!.view_saving_header.visibility = View.VISIBLE
            view!!.no_results_container.visibility = View.GONE
        } else {
            view!!.swipe_right_title.visibility = View.GONE
            view!!.view_saving_header.visibility = View.GONE
            view!!.no_results_container.visibility = View.VISIBLE
        }

    }

    override fun hideLoading() {
        view!!.loading_overlay_viewSaving.visibility = View.GONE
    }

    override fun showLoading() {
        view!!.loading_overlay_viewSaving.visibility = View.VISIBLE
    }

    /**
     * Also clears isSwipe, so every path that ends a refresh resets the pull flag.
     */
    override fun hideP2RLoading() {
        view!!.pull_to_refresh.isRefreshing = false
        isSwipe = false
    }

    override fun onDiscoverDetailsScreen(rest_id: String) {
        DiscoverDetailsActivity.startAsModal(screenName, activity!!, false, true, rest_id)

    }

    /**
     * Posting defers the scroll until pending layout passes finish, so it applies to the updated
     * list.
     */
    override fun scrollToTop() {

        view!!.recycler_view_saving.post {
            view!!.recycler_view_saving.smoothScrollToPosition(0)
        }
    }

    override val applicationContext: FragmentActivity?
        get() = activity

    override fun onResume() {
        super.onResume()
        setupView()
    }

    /**
     * Both indicators are cleared so they are not left visible on return; onResume then starts a
     * fresh refresh.
     */
    override fun onPause() {
        super.onPause()
        hideLoading()
        hideP2RLoading()
    }

    /**
     * screenName is overwritten before launching, so each target receives the previous-screen key;
     * any unmatched key does nothing. The parameter shadows the fragment's own view property
     * inside this method.
     */
    override fun navigateTo(view: String) {

        screenName = AnalyticsKeys.Value.previousScreen
        when (view) {
            "SPLASH_VIEW" -> {
                val intent = Intent(activity, SplashActivity::class.java)
                intent.putExtra(AnalyticsKeys.activityName, screenName)
                startActivity(intent)
            }
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, activity!!)
            "MEMBERSHIP_VIEW" -> MembershipActivity.startAsModal(screenName, activity!!, isFromLogin = false)
            "BUY_MEMBERSHIP" -> BuyMembership(screenName, activity)
        }
    }
}
