/*
 * Runs the home screen, which shows a horizontally snapping image carousel above a one-column list
 * of tiles and leaves data loading and navigation choices to an injected presenter that calls back
 * into this view. onCreate starts the presenter and builds the horizontal layout manager, which
 * must exist before setupView runs on each resume. setupView requests tile configuration, sizes
 * and fills the text, rebuilds the carousel and may hand over to the restriction screen. Presenter
 * callbacks route to other screens through navigateToView and navigateTo, and the back button
 * moves the task to the background instead of finishing.
 */
package uk.co.evvilor.app.ui.apphome

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.annotation.Px
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlinx.android.synthetic.main.app_home_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.forceupdate.ForceUpdate
import uk.co.evvilor.app.model.apphome.AppHomeTile
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.rectriction.RestrictionActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.commonfunction

class AppHomeActivity : BaseActivity(), AppHomeContract.View,
    CellClickListener {

    /**
     * Resolved lazily by Koin on first use, with this activity passed under the "APP_HOME" key so
     * the presenter can call back into the view.
     */
    override val presenter by inject<AppHomeContract.Presenter> { mapOf("APP_HOME" to this) }
    /**
     * setCarouselItems runs on every resume, and this flag stops a second attach, which
     * RecyclerView rejects once a fling listener is already set.
     */
    private var isSnapHelperAttached: Boolean = false
    /**
     * Created in onCreate and reused by the carousel on every resume.
     */
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Replaced in each setCarouselItems call and read by initRecyclerViewPosition to measure the
     * snap distance.
     */
    lateinit var snapHelper: SnapHelper

    override fun getLayoutResId() = R.layout.app_home_activity
    override fun setupViews() {}
    override fun releaseViews() {}

    // Scrolls to the given item and, once laid out, shifts it so it sits at the snap position
    private fun initRecyclerViewPosition(position: Int) {
        // This only brings the item into view, often at an edge, so its final offset is set after
        // layout.
        layoutManager.scrollToPosition(position)

        crtileView.let { recyclerViewNotNull ->
            OneShotPreDrawListener.add(recyclerViewNotNull) {
                val childView =
                    layoutManager.findViewByPosition(position) ?: return@add
                val distanceToCenter =
                    snapHelper.calculateDistanceToFinalSnap(layoutManager, childView)
                        ?: return@add
                // The horizontal snap distance is negated and used as the item's start offset; a
                // distance of -150 puts the item's start 150 px in from the list start.
                layoutManager.scrollToPositionWithOffset(
                    position,
                    -distanceToCenter[0]
                )
            }
        }
    }

    override fun navigateTo(view: String) {

        // Only "BACKGROUND" is handled; any other name does nothing.
        when (view) {

            "BACKGROUND" -> moveTaskToBack(true)
        }
    }

    /**
     * Back never finishes this screen; the whole task goes behind other apps.
     */
    override fun onBackPressed() {
        navigateTo("BACKGROUND")
    }

    /**
     * Called by the carousel adapter with the tapped item's index; the presenter chooses what to
     * open.
     */
    override fun onCarouselClickListener(position: Int) {
        presenter.onCarouselClick(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.app_home_activity)

        presenter.start()

        setBaseCoBrandedLogo(presenter.getPartnerLogo())

        layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    override fun onPause() {
        super.onPause()

        // The carousel image configuration is requested on pause, while setupView requests the
        // main tile configuration on resume.
        presenter.getAppHomeConfiguration("Download_Carousel_tile_image")
    }

    override fun onResume() {
        super.onResume()

        // The whole view is rebuilt on each resume so the name, the carousel and the restriction
        // check use current data.
        setupView()
    }

    override fun onStop() {
        super.onStop()

        // Hides the loading bar so it is not still showing when the screen comes back.
        showLoading(false)
    }

    override fun openExternalUrl() {

        // Opens a fixed address in the in-app web view, with this screen's name as the parent.
        WebViewActivity.openUrl(
            parent = screenName,
            context = this,
            url = "https://www.offers-portal.example"
        )
    }

    fun setCarouselItems() {

        // PagerSnapHelper settles the carousel one item per fling, centred in the list.
        snapHelper = PagerSnapHelper()

        crtileView.layoutManager = layoutManager
        // A new adapter is built each time from the presenter's current images, with this activity
        // taking the clicks.
        crtileView.adapter = CarouselRecyclerAdapter(presenter.getCarouselImages(), this)

        // Decorations add up, so they are only added on the first setup
        if (crtileView.itemDecorationCount == 0) {
            crtileView.addItemDecoration(
                BoundsOffsetDecoration()
            )

            crtileView.addItemDecoration(
                LinearHorizontalSpacingDecoration(0)
            )
        }

        if (!isSnapHelperAttached) {
            snapHelper.attachToRecyclerView(crtileView)
            isSnapHelperAttached = true
        }

        // Restores the carousel to the item index that commonfunction holds.
        initRecyclerViewPosition(commonfunction.getCarouselItem())
    }

    override fun setTiles(itemList: ArrayList<AppHomeTile>) {

        // A grid with one span lays the tiles out as a single vertical column.
        tileView.layoutManager = GridLayoutManager(
            this,
            1
        )

        // The presenter owns the adapter, and with it the tile data.
        val adapter = presenter.adapter
        tileView.adapter = adapter
    }

    fun setViewSize() {

        // Only on 16:9 screens are the three labels set to 17 sp; on other screens the layout's
        // sizes stay.
        if (commonfunction.isScreen16_9()) {

            textview_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            textviewHeader1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            textviewHeader2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupView() {

        presenter.getAppHomeConfiguration("Download_main_tile_image")

        // Assigning rather than combining replaces any other system UI flags with the light status
        // bar flag alone.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setViewSize()

        // The presenter's configuration may be null, per the contract.
        ForceUpdate.checkUpdate(this, presenter.getAppConfiguration())

        textview_name.setText(commonfunction.getCustomerName())

        setHeaderOption(6)

        setCarouselItems()

        // A restricted user gets the restriction screen as a modal, and this activity is finished.
        if (presenter.isRestrictedUser()) {

            RestrictionActivity.startAsModal(
                screenName = screenName,
                context = this,
                finishCurrent = true,
                clientName = "Lloyds"
            )
        }
    }

    override fun showInvalidTokenError() {

        // Uses the general network error title with a retry message.
        DialogFactory.showMessage(
            context = this,
            title = getString(R.string.error_title_general_network),
            message = getString(R.string.please_try_again_or_click_here)
        )
    }

    override fun showLoading(shouldShow: Boolean) {

        // GONE also frees the space the bar would take.
        loading_bar.visibility =
            if (shouldShow) View.VISIBLE
            else View.GONE
    }

    /**
     * Splits innerSpacing into halves on each side of neighbouring items and leaves the outer
     * edges bare; with 16 px, middle items get 8 px on each side, making 16 px gaps, and an odd 15
     * px gives 7 px halves.
     */
    class LinearHorizontalSpacingDecoration(
        @param:Px private val innerSpacing: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(
                outRect,
                view,
                parent,
                state
            )
            val itemPosition = parent.getChildAdapterPosition(view)
            outRect.left =
                if (itemPosition == 0) 0 else innerSpacing / 2 // Add half the spacing to the left for all items except the first one
            outRect.right =
                if (itemPosition == state.itemCount - 1) 0 else innerSpacing / 2 // Add the same halved width to the right for all items except the last one
        }
    }

    /**
     * Pads the outer edges so the first and last items can be scrolled to the centre.
     */
    class BoundsOffsetDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(
                outRect,
                view,
                parent,
                state
            )
            val itemPosition = parent.getChildAdapterPosition(view)

            // Needs a fixed pixel width in the item's layout params; with a parent 1080 px wide
            // and items 800 px wide, the offset is 140 px.
            val itemWidth = view.layoutParams.width

            val offset = (parent.width - itemWidth) / 2

            if (itemPosition == 0) outRect.left =
                offset // Pad the first item on the left so it can be centred
            else if (itemPosition == state.itemCount - 1) outRect.right =
                offset // Pad the last item on the right so it can be centred
        }
    }

    companion object {

        /**
         * Puts only fromModal into the intent, as the "startfrommodal" extra, and does nothing
         * when context is null.
         */
        fun startFromModal(
            parent: String,
            context: Context?,
            fromModal: Boolean = true,
            currentItem: Int = 0,
            isFromDiscoverDetails: Boolean = false
        ) = context?.startActivity(
            Intent(
                context,
                AppHomeActivity::class.java
            ).putExtra("startfrommodal", fromModal)
        )
    }

    override fun navigateToView(
        view: String,
        url: String,
        urlHeader: String,
        webPageName: String,
        restaurantid: String
    ) {

        // Four view names open MainActivity with a fixed currentItem, and only ACCOUNT_VIEW opens
        // it as a modal; unknown names are ignored.
        when (view) {

            "DISCOVER_VIEW" -> MainActivity.startFromModal(
                context = this,
                screenName = screenName,
                fromModal = false,
                currentItem = 1
            )

            "VIEW_SAVING" -> MainActivity.startFromModal(
                context = this,
                screenName = screenName,
                fromModal = false,
                currentItem = 5
            )

            "NOTIFICATION_VIEW" -> MainActivity.startFromModal(
                context = this,
                screenName = screenName,
                fromModal = false,
                currentItem = 4
            )

            "ACCOUNT_VIEW" -> MainActivity.startFromModal(
                context = this,
                screenName = screenName,
                fromModal = true,
                currentItem = 0
            )

            "ADD_CARD_VIEW" -> {

                AddCardActivity.startAsModal(
                    parent = screenName,
                    context = this,
                    asModal = true
                )
            }

            "WEB_VIEW" -> {

                WebViewActivity.openUrl(
                    context = this,
                    parent = screenName,
                    url = url,
                    urlHeader = urlHeader,
                    webPageName = webPageName
                )
            }
            "DISCOVER_DETAILS_VIEW" -> {

                val intent = Intent(this, DiscoverDetailsActivity::class.java)

                // restaurantid is used only here, and the screen name goes under the analytics
                // activity key.
                intent.putExtra("restaurantId", restaurantid)
                intent.putExtra(AnalyticsKeys.activityName, screenName)
                startActivity(intent)
            }
        }
    }
}
