/*
 * Shows the details of one restaurant and routes the user to the card-use, offer, login or
 * membership flows from it. The presenter (resolved through Koin) loads data and calls back the
 * setters here, which fill labels, the availability slots, the map marker and the use-card
 * buttons. The restaurant chain id given to setUseCardText decides which button container is shown
 * and where useCardFunctionality navigates. The companion object's savingType and usageId are
 * static, so they are shared across instances and outlive this screen. Handler callbacks and
 * presenter start/stop follow the Android lifecycle: onStart starts the presenter, while onPause
 * and releaseViews stop it.
 */
package uk.co.evvilor.app.ui.details

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adobe.marketing.mobile.MobileCore
import com.github.chuross.AspectRatioImageView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.restaurant_details_activity.*
import org.koin.android.ext.android.inject
import timber.log.Timber
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Availability
import uk.co.evvilor.app.model.AvailabilityTime
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.model.UserTypes
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.recordsaving.RecordSavingActivity
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.CustomMapView
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.loadImage

/**
 * Acts as the view half of the details contract and as the map-ready callback for the
 * CustomMapView fragment found in setupView.
 */
class DiscoverDetailsActivity : BaseActivity(), DiscoverDetailsContract.View, OnMapReadyCallback {
    /**
     * Created in onCreate and used to repeat runnable; onDestroy removes the callback.
     */
    private var handler: Handler? = null
    /**
     * True when opened with the "isfromusecard" extra. It selects how the saving radio is
     * initialised and what onResume does when offline; declining the record-saving popup clears
     * it.
     */
    private var isFromUseCard = false
    private var isFromViewSaving = false
    /**
     * Set by the use-card buttons just before the network check, so useCardFunctionality can tell
     * the get-offer button from the use-card button.
     */
    private var isGetOffer = false
    /**
     * True while the business/personal choice container is shown; getSavingType then reads the
     * radio buttons instead of the companion savingType.
     */
    private var isSavingTypeFlag = false
    private lateinit var mMap: GoogleMap
    private lateinit var mapFragment: CustomMapView

    /**
     * Resolved lazily on first access, passing this activity to the injector under the
     * "DISCOVER_DETAILS_VIEW" key.
     */
    override val presenter: DiscoverDetailsContract.Presenter by inject(parameters = { mapOf("DISCOVER_DETAILS_VIEW" to this) })
    override fun getLayoutResId() = R.layout.restaurant_details_activity
    /**
     * Empty means no id was passed in; onResume then runs presenter.initView instead of fetching
     * from the server.
     */
    private var strRestaurantId: String = ""
    /**
     * Full notice and description texts, kept so the read-more dialogs can show what setNoteText
     * and setInfoText shortened.
     */
    private var resNotice: String = ""
    private var resDescription: String = ""
    /**
     * Cleared in onDestroy so showPushNotificationPopup does nothing after the activity is gone.
     */
    private var isActivityRunning: Boolean = true
    private var shouldNotificationPopupDisplayed: Boolean = true
    /**
     * Set by setUseCardText. It stays empty until then, so setUseCardContainer and
     * setUsaCardSavingTypeButton take their default branches before the presenter supplies a chain
     * id.
     */
    private var resChainID: String = ""
    /**
     * Indexed by capacity / 2 in setMaxCapacityLabel. Index 0 is the unlimited icon, and index n
     * is the icon for 2n diners.
     */
    private val maxDinnerCapacity = listOf(
        R.drawable.icon_maxdiner_unlimited,
        R.drawable.icon_maxdiner_2,
        R.drawable.icon_maxdiner_4,
        R.drawable.icon_maxdiner_6,
        R.drawable.icon_maxdiner_8,
        R.drawable.icon_maxdiner_10,
        R.drawable.icon_maxdiner_12
    )

    /**
     * Runs at construction, so the analytics screen name is set before any lifecycle callback
     * reads it.
     */
    init {
        screenName = AnalyticsKeys.discoverDetailsScreen
        screenTitle = ""
    }

    override fun setupViews() {}

    override fun releaseViews() {
        presenter.stop()
    }

    /**
     * Called from onMapReady, so mMap is assigned by then. A null restaurant or a null lat/long
     * throws NullPointerException inside the try; it is only logged, and the map is left without a
     * marker.
     */
    private fun addMarker() {
        val restaurantDetails = presenter.restaurantDetails
        restaurantDetails?.let {
            showAddress(it)
        }
        try {
            restaurantDetails!!.geo?.let {
                val markerOptionsPreviousDate =
                    LatLng(it.lat!!.toDouble(), it.long!!.toDouble())
                mMap.addMarker(MarkerOptions().position(markerOptionsPreviousDate).title(""))
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerOptionsPreviousDate, 16f))
            }
        } catch (e: Exception) {
            Timber.wtf(e.toString())
        }
    }

    /**
     * Decides both the saving type and which button layout appears. An EB channel shows the choice
     * container and leaves the companion savingType untouched. Any other channel gets BUSINESS
     * when business usage is available (choice container shown) and PERSONAL otherwise. A null
     * membership gives PERSONAL with the single button.
     */
    private fun enableUsageTypeButton(membership: Membership?) {
        var fromEB = false

        if (membership != null) {
            if (membership.channel == UserTypes.EB.userType) {
                fromEB = true
            } else {
                val businessAvailable = membership.usageTypes.business.available
                savingType = "PERSONAL"
                if (businessAvailable) {
                    savingType = "BUSINESS"
                }
                fromEB = savingType == "BUSINESS"
            }
        } else {
            savingType = "PERSONAL"
        }

        setUsaCardSavingTypeButton(fromEB)
    }

    /**
     * Joins the non-empty parts with ", ", and puts the postcode on a new line. For example
     * building "1", empty street, town "Leeds", postcode "LS1", country "UK" gives "1, Leeds,
     * \nLS1, UK". Unlike street and town, postcode and country always get a leading ", ", even
     * when nothing comes before them.
     */
    private fun showAddress(res: Restaurant) {
        var address = ""

        if (!res.address.building.isNullOrEmpty()) {
            address = res.address.building
        }
        if (!res.address.street.isNullOrEmpty()) {
            val separator = if (address.isEmpty()) "" else ", "
            address = "$address$separator${res.address.street}"
        }
        if (!res.address.town.isNullOrEmpty()) {
            val separator = if (address.isEmpty()) "" else ", "
            address = "$address$separator${res.address.town}"
        }
        if (!res.address.postcode.isNullOrEmpty()) {
            address = "$address, \n${res.address.postcode}"
        }
        if (!res.address.country.isNullOrEmpty()) {
            address = "$address, ${res.address.country}"
        }
        location_address.text = address
    }

    // Builds "Day", "Evening" or "DayEvening" from the periods that are not available
    private fun getAvailabilityValue(availabilityTime: AvailabilityTime?): String {
        // Only an explicit false counts as unavailable. With both day and evening false the result
        // is "DayEvening"; a null AvailabilityTime gives "", which setAvailablity treats as no
        // restriction.
        var time = ""
        if (availabilityTime == null) {
            return time
        }

        if (availabilityTime.day == false) {
            time += "Day"
        }

        if (availabilityTime.evening == false) {
            time += "Evening"
        }

        return time
    }

    /**
     * Touching the address asks its parent not to intercept, so the TextView scrolls its own text.
     * Touching the outer scroll view lifts that request again. Both listeners return false, so
     * normal touch handling continues.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun scrollLocationPopupAddress() {
        location_address.movementMethod = ScrollingMovementMethod()
        scrollview.setOnTouchListener { v, event ->
            location_address.parent
                .requestDisallowInterceptTouchEvent(false)
            false
        }
        location_address.setOnTouchListener { v, event ->
            location_address.parent
                .requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    /**
     * Fills slot intIndex (1 to 7) and makes it visible; any other index does nothing. resId is
     * null for "Day", which leaves the slot's image unchanged. For "DayEvening" and dayName
     * "Monday" the text is "Not available on Mondays". An unrecognised availabilityValue leaves
     * the text as it was.
     */
    @SuppressLint("SetTextI18n")
    private fun setAvailabilityImageText(intIndex: Int, availabilityValue: String, dayName: String?, resId: Int?) {
        when (intIndex) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_avi_1).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_1_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_1_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_1_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_1_textview).text = "Not available on $dayName" + "s"
                }
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_avi_2).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_2_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_2_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_2_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_2_textview).text = "Not available on $dayName" + "s"
                }
            }
            3 -> {
                findViewById<LinearLayout>(R.id.ll_avi_3).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_3_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_3_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_3_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_3_textview).text = "Not available on $dayName" + "s"
                }
            }
            4 -> {
                findViewById<LinearLayout>(R.id.ll_avi_4).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_4_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_4_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_4_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_4_textview).text = "Not available on $dayName" + "s"
                }
            }
            5 -> {
                findViewById<LinearLayout>(R.id.ll_avi_5).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_5_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_5_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_5_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_5_textview).text = "Not available on $dayName" + "s"
                }
            }
            6 -> {
                findViewById<LinearLayout>(R.id.ll_avi_6).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_6_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_6_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_6_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_6_textview).text = "Not available on $dayName" + "s"
                }
            }
            7 -> {
                findViewById<LinearLayout>(R.id.ll_avi_7).visibility = View.VISIBLE
                if (resId != null) findViewById<ImageView>(R.id.ll_avi_7_imageview).setImageResource(resId)
                when (availabilityValue) {
                    "Day" -> findViewById<TextView>(R.id.ll_avi_7_textview).text =
                        "Not available on $dayName mornings"
                    "Evening" -> findViewById<TextView>(R.id.ll_avi_7_textview).text =
                        "Not available on $dayName evenings"
                    "DayEvening" -> findViewById<TextView>(R.id.ll_avi_7_textview).text = "Not available on $dayName" + "s"
                }
            }
        }
    }

    /**
     * Keeps the two radio buttons mutually exclusive by hand. Any value other than "PERSONAL",
     * including "", selects business.
     */
    private fun setSavingRadioButton(radioSaving: String) {
        if (radioSaving == "PERSONAL") {
            radioPersonal.isChecked = true
            radioBusiness.isChecked = false
        } else {
            radioBusiness.isChecked = true
            radioPersonal.isChecked = false
        }
    }

    private fun checkedSavingType(): String {
        if (radioBusiness.isChecked) {
            return ("BUSINESS")

        }
        return ("PERSONAL")
    }

    /**
     * For the chain id matched here, only the EB container is toggled. For every other chain, true
     * shows the business/personal container, enables its button and disables the plain button;
     * false does the reverse. The isSavingTypeFlag it sets later decides where getSavingType reads
     * from.
     */
    private fun setUsaCardSavingTypeButton(showSavingButton: Boolean) {
        if (resChainID == "XYZABC123") {
            if (showSavingButton) {
                findViewById<LinearLayout>(R.id.phr_eb_container).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.phr_eb_container).visibility = View.GONE
            }
        } else {
            if (showSavingButton) {
                findViewById<LinearLayout>(R.id.personal_card_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.business_card_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.use_card_button_personal_business).isEnabled = true
                findViewById<TextView>(R.id.use_card_button).isEnabled = false
                isSavingTypeFlag = true
            } else {
                isSavingTypeFlag = false
                findViewById<LinearLayout>(R.id.personal_card_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.business_card_container).visibility = View.GONE
                findViewById<TextView>(R.id.use_card_button_personal_business).isEnabled = false
                findViewById<TextView>(R.id.use_card_button).isEnabled = true
            }
        }
    }

    /**
     * Uses mapFragment, so it must only run after setupView has assigned it. It always hides the
     * two-finger hint and lets the map's parent intercept touches again before switching between
     * the popup and the arrow.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun viewLocationPopup(isDisplay: Boolean) {
        useTwoFingersToScrollMap.visibility = View.GONE
        mapFragment.mTouchView.requestDisallowInterceptTouchEvent(false)
        if (isDisplay) {
            location_right_arrow_popup.visibility = View.GONE
            map_location_popup.visibility = View.VISIBLE
        } else {
            location_right_arrow_popup.visibility = View.VISIBLE
            map_location_popup.visibility = View.GONE
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    override fun callRestaurant(phoneNumber: String?) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")
        startActivity(intent.putExtra(AnalyticsKeys.activityName, screenName))
    }

    /**
     * Removes every cookie held by the WebView cookie store; the completion callback is ignored.
     */
    override fun clearWebCache() {
        CookieManager.getInstance().removeAllCookies { }
    }

    /**
     * Returns the radio selection while the choice container is showing, and the companion value
     * set by enableUsageTypeButton or the radio clicks otherwise.
     */
    override fun getSavingType(): String {
        return if (isSavingTypeFlag) checkedSavingType() else savingType
    }

    /**
     * Reverses showLoading and always shows the use-card container again, whether or not
     * showLoading hid it.
     */
    override fun hideLoading() {
        use_card_button.isEnabled = true
        loading_bar.visibility = View.GONE
        loading_bar.setBackgroundColor(Color.TRANSPARENT)
        setUseCardContainer(isVisible = true)
    }

    override fun hideP2RLoading() {
        pull_to_refresh.isRefreshing = false
    }

    override fun hidePointer() {
        textview_direction.visibility = View.INVISIBLE
    }

    override fun hideUseCardOption() {
        setUseCardContainer(false)
    }

    /**
     * Keys are plain strings from the presenter and this class; an unknown key does nothing.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "MEMBERSHIP_VIEW" -> MembershipActivity.startAsModal(screenName, this, true, false)
            "BUY_MEMBERSHIP" -> WebViewActivity.openUrl(
                screenName,
                this,
                "https://www.membership-shop.example/purchase.php?source=APP&userToken=${commonfunction.userToken}",
                pageHeaderOption = -1,
                webPageName = "Buy Card"
            )
            "ADD_CARD_VIEW" -> AddCardActivity.startAsModal(screenName, this, true)
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, this, true)
            "DISCOVER_VIEW" -> {
                // Clears the shared saving type and sets the presenter back to business before
                // closing, so the next details screen starts from the default.
                savingType = ""
                presenter.setSavingType("BUSINESS")
                finish()
            }
            "USE_CARD_VIEW" -> {
                // Records the use-card tap with the analytics library before routing;
                // useCardFunctionality then finishes this activity.
                val mapTrack: HashMap<String, String> = HashMap()
                mapTrack[AnalyticsKeys.useCardTouchEvent] = AnalyticsKeys.trueAndYes
                mapTrack[AnalyticsKeys.siteSectionKey] = AnalyticsKeys.Value.siteSection

                MobileCore.trackAction(AnalyticsKeys.useCardTouchEvent, mapTrack)
                useCardFunctionality()
            }
            "PHR_VIEW" -> WebViewActivity.openUrl(
                screenName,
                this,
                "https://www.discount-card.example/r/phr",
                "Y",
                webPageName = "Partner Chain Restaurant"
            )
            "PHD_VIEW" -> WebViewActivity.openUrl(
                screenName,
                this,
                "https://prf.hn/click/camref:CAMPAIGN_REF/pubref:{mid}/destination:https%3A%2F%2Fwww.partner-chain.example%2Flanding%2F%3Fid%3Dfifty-pct-off-30",
                "Y",
                pageHeaderOption = -1,
                webPageName = "Partner Chain Delivery"
            )
        }
    }

    /**
     * The shared savingType is cleared on every back press so it does not carry over to the next
     * details screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        savingType = ""
        finish()
    }

    /**
     * Reads the launch extras, chooses the partner or normal header, and starts the repeating
     * hint-hiding task.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // From a use-card launch the id stays empty, so onResume takes the initView branch instead
        // of fetching by id.
        if (intent != null) {
            isFromUseCard = intent.getBooleanExtra("isfromusecard", false)
            isFromViewSaving = intent.getBooleanExtra("ViewSavingFragment", false)
            if (!isFromUseCard) {
                // startAsModal puts "rest_id" and other callers "restaurantId"; with neither, the id
                // stays empty and onResume shows the restaurant stored in preferences.
                strRestaurantId = if (isFromViewSaving) {
                    intent.getStringExtra("rest_id").orEmpty()
                } else {
                    intent.getStringExtra("restaurantId") ?: intent.getStringExtra("rest_id").orEmpty()
                }
            }
            // The view-saving flag only decides which extra key holds the id above, and is reset
            // once it has been used.
            if (isFromViewSaving) {
                isFromViewSaving = false
            }

        }
        AnalyticsKeys.Value.previousScreen = intent.getStringExtra(AnalyticsKeys.activityName).toString()
        // A bitmap from the presenter shows the partner-logo header; null shows the normal header
        // and clears the logo image.
        val partnerLogo = presenter.partnerLogo
        if (partnerLogo != null) {
            logo_partner.setImageBitmap(partnerLogo)
            linear_layout_partner_logo.visibility = View.VISIBLE
            linear_layout_normal.visibility = View.GONE
        } else {
            logo_partner.setImageBitmap(null)
            linear_layout_partner_logo.visibility = View.GONE
            linear_layout_normal.visibility = View.VISIBLE
        }
        // runnable is a property initialised at construction, so it already exists here; posting
        // it starts a cycle that repeats every 2000 ms.
        handler = Handler()
        handler?.postDelayed(runnable, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the repeating runnable, which would otherwise keep rescheduling itself through
        // handler after the activity is gone.
        handler?.removeCallbacks(runnable)
        isActivityRunning = false
    }

    override fun onFragmentAttached(tag: String) {}

    override fun onFragmentDetached(tag: String) {}

    /**
     * mMap must be assigned before addMarker, which uses it. All gestures are then disabled, and
     * the map, scroll view and hint are handed to the custom touch view for its own scroll
     * handling.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        addMarker()
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.uiSettings.isZoomControlsEnabled = true
        mMap.uiSettings.isCompassEnabled = true
        mMap.uiSettings.isMyLocationButtonEnabled = true
        googleMap.uiSettings.isScrollGesturesEnabled = false
        mMap.uiSettings.setAllGesturesEnabled(false)
        mapFragment.mTouchView.setGoogleMapAndScroll(googleMap, scrollview, useTwoFingersToScrollMap
        )
    }

    /**
     * With a network the presenter decides what happens next using the current saving type.
     * Without one the app goes straight to the use-card route, skipping the presenter.
     */
    override fun onNetworkStateResult(networkStateToken: Boolean) {
        if (networkStateToken) {
            presenter.useCardPressed(getSavingType())
        } else {
            navigateTo("USE_CARD_VIEW")
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    /**
     * screenState is set before super.onResume so the base class sees the loaded state.
     */
    override fun onResume() {
        screenState = AnalyticsKeys.screenStateLoaded
        super.onResume()
        if (commonfunction.InternetCheck()) {
            // A known id is fetched fresh from the server. Otherwise initView runs 50 ms later,
            // after setupView below has registered the listeners and requested the map.
            if (strRestaurantId.isNotEmpty() && strRestaurantId.isNotEmpty()) {
                presenter.refreshFromServer(strRestaurantId)
            } else {
                Handler().postDelayed({
                    presenter.initView()
                }, 50L)
                setupView()
            }
        } else {
            // Offline from a use-card launch shows the no-connection error; otherwise a dialog
            // whose every button calls backButtonPressed is shown over the loading bar.
            if (isFromUseCard) {
                showNoConnectionError()
            } else {
                loading_bar.visibility = View.VISIBLE

                DialogFactory.showMessage(this,
                    getString(R.string.error_title_no_connection),
                    getString(R.string.error_message_no_connection),
                    { presenter.backButtonPressed() },
                    { presenter.backButtonPressed() }) { presenter.backButtonPressed() }
            }
        }
        // Customer data is refreshed on every resume, whatever branch ran above.
        presenter.refreshCustomerDataFromServer()
    }

    /**
     * The presenter gets the location, starts, and receives navigation on every start; onPause
     * stops it.
     */
    override fun onStart() {
        super.onStart()

        presenter.setLocation(this)
        presenter.start()
        presenter.setNav(this)
    }

    /**
     * Fills slots 1 to 7 in order from Sunday to Saturday, only for days with a restriction, so
     * the shown slots stay contiguous. For example, restrictions on Monday and Friday use slots 1
     * and 2. This method never hides slots. Saturday is last, so index is not incremented after
     * it.
     */
    override fun setAvailablity(availability: Availability?) {

        if (availability != null) {
            var index = 1
            val sunday = getAvailabilityValue(availability.sunday)
            if (sunday != "") {
                var image: Int? = null
                if (sunday == "Evening") {
                    image = R.drawable.icon_avai_sun_eve
                } else if (sunday == "DayEvening") {
                    image = R.drawable.icon_avai_sun_full
                }
                setAvailabilityImageText(index++, sunday, "Sunday", image)
            }
            val monday = getAvailabilityValue(availability.monday)
            if (monday != "") {
                var image: Int? = null
                if (monday == "Evening") {
                    image = R.drawable.icon_avai_mon_eve
                } else if (monday == "DayEvening") {
                    image = R.drawable.icon_avai_mon_full
                }
                setAvailabilityImageText(index++, monday, "Monday", image)
            }
            val tuesday = getAvailabilityValue(availability.tuesday)
            if (tuesday != "") {
                var image: Int? = null
                if (tuesday == "Evening") {
                    image = R.drawable.icon_avai_tue_eve
                } else if (tuesday == "DayEvening") {
                    image = R.drawable.icon_avai_tue_full
                }
                setAvailabilityImageText(index++, tuesday, "Tuesday", image)
            }
            val wednesday = getAvailabilityValue(availability.wednesday)
            if (wednesday != "") {
                var image: Int? = null
                if (wednesday == "Evening") {
                    image = R.drawable.icon_avai_wed_eve
                } else if (wednesday == "DayEvening") {
                    image = R.drawable.icon_avai_wed_full
                }
                setAvailabilityImageText(index++, wednesday, "Wednesday", image)
            }
            val thursday = getAvailabilityValue(availability.thursday)
            if (thursday != "") {
                var image: Int? = null
                if (thursday == "Evening") {
                    image = R.drawable.icon_avai_thu_eve
                } else if (thursday == "DayEvening") {
                    image = R.drawable.icon_avai_thu_full
                }
                setAvailabilityImageText(index++, thursday, "Thursday", image)
            }
            val friday = getAvailabilityValue(availability.friday)
            if (friday != "") {
                var image: Int? = null
                if (friday == "Evening") {
                    image = R.drawable.icon_avai_fri_eve
                } else if (friday == "DayEvening") {
                    image = R.drawable.icon_avai_fri_full
                }
                setAvailabilityImageText(index++, friday, "Friday", image)
            }
            val saturday = getAvailabilityValue(availability.saturday)
            if (saturday != "") {
                var image: Int? = null
                if (saturday == "Evening") {
                    image = R.drawable.icon_avai_sat_eve
                } else if (saturday == "DayEvening") {
                    image = R.drawable.icon_avai_sat_full
                }
                setAvailabilityImageText(index, saturday, "Saturday", image)
            }
        }
    }

    /**
     * The shared contextData map is cleared first, so only the cuisines entry goes out with this
     * analytics action.
     */
    override fun setCuisinesLabel(cuisines: String) {
        findViewById<TextView>(R.id.cousines_label).text = cuisines
        contextData.clear()
        contextData[AnalyticsKeys.restaurantCuisinesKey] = cuisines
        MobileCore.trackAction(AnalyticsKeys.restaurantCuisinesKey, contextData)
    }

    override fun setDaysAvailableLabelLabel(daysAvailable: String) {
        days_available_label.text = daysAvailable
    }

    override fun setExcludeDecember(isExclude: Boolean) {
        if (isExclude) {
            findViewById<TextView>(R.id.textview_december).text = "Not available in December"
            findViewById<ImageView>(R.id.image_december).setImageResource(R.drawable.icon_dec_exclude)
        } else {
            findViewById<TextView>(R.id.textview_december).text = "Available in December"
            findViewById<ImageView>(R.id.image_december).setImageResource(R.drawable.icon_dec_include)

        }
    }

    /**
     * A null or empty mustCallIn clears the text and hides its icon. The exclusion argument is not
     * read here.
     */
    override fun setExclusionMustCall(exclusion: String?, mustCallIn: String?) {
        if (mustCallIn.isNullOrEmpty() || mustCallIn == "") {
            findViewById<TextView>(R.id.textview_callInAdvance).text = ""
            findViewById<ImageView>(R.id.imageview_callInAdvance).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textview_callInAdvance).text = mustCallIn
            findViewById<ImageView>(R.id.imageview_callInAdvance).visibility = View.VISIBLE
        }
    }

    override fun setImageUrl(url: String?) {
        val imageView = findViewById<AspectRatioImageView>(R.id.image_view)
        imageView.loadImage(url, R.drawable.loading_image, R.drawable.error_placeholder_image)
    }

    /**
     * Text longer than 250 characters is cut to its first 246, then back to the last space within
     * them, and " ..." is added. A 300-character text with its last space at index 240 becomes
     * characters 0 to 239 plus " ...", and the read-more link appears.
     */
    override fun setInfoText(info: String?) {
        var newInfo = info
        resDescription = info.toString()

        if (!info.isNullOrEmpty() && info.length > 250) {
            newInfo = (info.substring(0, 246)
                .subSequence(
                    0,
                    info.substring(0, 246).lastIndexOf(' ')
                ).toString()) + " ..."
            findViewById<TextView>(R.id.textview_readmore_info).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.textview_readmore_info).visibility = View.GONE
        }
        info_text.text = newInfo

    }

    override fun setLocationLabel(location: String) {
        findViewById<TextView>(R.id.location_label).text = location
    }

    /**
     * Picks the icon at capacity / 2 with integer division. "0" gives the unlimited icon, "6"
     * gives index 3 (the 6-diner icon) and "5" gives index 2. Values of 14 or more fail the size
     * check, so both the text and the icon are left unchanged.
     */
    @SuppressLint("SetTextI18n")
    override fun setMaxCapacityLabel(capacity: String) {
        if (capacity.toInt() / 2 < maxDinnerCapacity.size) {
            if (capacity.toInt() == 0) {
                findViewById<TextView>(R.id.textview_maxdiner).text = "Unlimited diners"
                findViewById<ImageView>(R.id.image_maxdiner).setImageResource(
                    maxDinnerCapacity[capacity.toInt()])
            } else {

                findViewById<TextView>(R.id.textview_maxdiner).text = "Max diners: $capacity"
                findViewById<ImageView>(R.id.image_maxdiner).setImageResource(
                    maxDinnerCapacity[capacity.toInt() / 2])
            }
        }
    }

    override fun setNameLabel(name: String) {
        findViewById<TextView>(R.id.restaurant_name_label).text = name
    }

    /**
     * Same shortening as setInfoText, but the cut is made within the first 250 characters and "
     * ....." is added. The please-note block is shown for any non-empty notice and hidden for a
     * null or empty one.
     */
    override fun setNoteText(notice: String?, bookingRequired: Boolean, bookingTelephone: String?) {
        resNotice = notice.toString()
        var newInfo = notice

        if (!notice.isNullOrEmpty() && notice.length > 250) {
            newInfo = (notice.substring(0, 250)
                .subSequence(
                    0,
                    notice.substring(0, 250).lastIndexOf(' ')
                ).toString()) + " ....."
            findViewById<TextView>(R.id.textview_readmore_notice).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_pleasenote).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.textview_readmore_notice).visibility = View.GONE
            if (!notice.isNullOrEmpty() && notice.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.ll_pleasenote).visibility = View.VISIBLE

            } else {
                findViewById<LinearLayout>(R.id.ll_pleasenote).visibility = View.GONE

            }
        }
        please_note_text.text = newInfo

    }

    /**
     * The text is assigned even when null; only the visibility depends on the null check.
     */
    override fun setOfferTitle(title: String?) {
        findViewById<TextView>(R.id.offer_title).visibility = if (title == null) View.GONE else View.VISIBLE
        offer_title.text = title
    }

    /**
     * For the chain matched here the normal container is always hidden and isVisible toggles the
     * alternative one. For other chains the reverse applies, so at most one of the two containers
     * is visible.
     */
    fun setUseCardContainer(isVisible: Boolean) {
        if (resChainID == "XYZABC123") {
            use_card_container.visibility = View.GONE
            if (isVisible) {
                use_card_container_phr.visibility = View.VISIBLE
            } else {
                use_card_container_phr.visibility = View.GONE
            }
        } else {
            use_card_container_phr.visibility = View.GONE
            if (isVisible) {
                use_card_container.visibility = View.VISIBLE
            } else {
                use_card_container.visibility = View.GONE
            }
        }
    }

    /**
     * Must run before any container or routing decision, because the chain id stored here drives
     * setUseCardContainer, setUsaCardSavingTypeButton and useCardFunctionality. For the chain
     * matched here both buttons get the get-offer text and stringName is ignored.
     */
    override fun setUseCardText(stringName: String, membership: Membership?, chainId: String) {
        resChainID = chainId
        if (chainId == "rjR798NEEBMnO62G") {
            use_card_button_personal_business.text = getString(R.string.use_card_get_offer_text)
            use_card_button.text = getString(R.string.use_card_get_offer_text)
        } else {
            use_card_button.text = stringName
        }
        enableUsageTypeButton(membership)
    }

    /**
     * Assigns mapFragment and requests the map, which later calls onMapReady. It must run before
     * viewLocationPopup or onMapReady touch mapFragment, because it is lateinit.
     */
    override fun setupView() {

        useTwoFingersToScrollMap.alpha = 0.6f
        mapFragment = (supportFragmentManager.findFragmentById(R.id.map) as CustomMapView?)!!
        mapFragment.getMapAsync(this)
        textview_direction.setOnClickListener {
            presenter.onLocationPressed()
        }
        // Every use-card style button goes through the presenter's network check, which ends in
        // onNetworkStateResult. Only the get-offer button sets isGetOffer to true.
        use_card_button.setOnClickListener {
            isGetOffer = false
            presenter.checkNetworkState(baseContext)
        }

        use_card_button_personal_business.setOnClickListener {
            isGetOffer = false
            presenter.checkNetworkState(baseContext)
        }
        use_card_button_phr.setOnClickListener {
            isGetOffer = false
            presenter.checkNetworkState(baseContext)
        }
        get_offer_button_phr.setOnClickListener {
            isGetOffer = true
            presenter.checkNetworkState(baseContext)
        }

        pull_to_refresh.setOnRefreshListener {
            presenter.refreshFromServer(strRestaurantId)
        }
        button_call_restaurant.setOnClickListener {
            DialogFactory.showCallConfirmationPopup(this,
                presenter.getRestaurantPhoneNumber(),
                { presenter.callRestaurant() },
                { })
        }
        toolbar.setOnClickListener {
            presenter.backButtonPressed()
        }

        // A use-card launch with a stored usage id offers to record the saving straight away.
        if (isFromUseCard && usageId.isNotEmpty()) {
            showRecordSavingPopup()
        }
        // Normal launches default to business. Use-card launches restore the shared savingType;
        // when it is empty the business radio is selected but the presenter receives "".
        if (!isFromUseCard) {
            setSavingRadioButton("BUSINESS")
            presenter.setSavingType("BUSINESS")
        } else {
            if (savingType.isNotEmpty()) {
                setSavingRadioButton(savingType)
            } else {
                setSavingRadioButton(savingType)
                presenter.setSavingType("")
            }
        }

        // Radio taps write the shared companion value that getSavingType falls back to.
        radioBusiness.setOnClickListener {
            savingType = "BUSINESS"
        }
        radioPersonal.setOnClickListener { savingType = "PERSONAL" }


        close_popup_location.setOnClickListener {
            viewLocationPopup(false)
        }
        location_address.setOnClickListener {
            viewLocationPopup(false)
        }
        map_location_popup.setOnClickListener {
            viewLocationPopup(false)
        }
        location_right_arrow_popup.setOnClickListener {
            viewLocationPopup(true)
        }
        imageView_right_arrow.setOnClickListener {
            viewLocationPopup(true)
        }
        scrollLocationPopupAddress()

        textview_readmore_notice.setOnClickListener {
            DialogFactory.showRestaurantDetail(this, resNotice)
        }
        textview_readmore_info.setOnClickListener {
            DialogFactory.showRestaurantDetail(this, resDescription)
        }

    }

    /**
     * Logs the card-view event, then offers buying a membership or adding a card.
     */
    override fun showInvalidCardPopup() {
        val mapTrack: HashMap<String, String> = HashMap()
        mapTrack[AnalyticsKeys.eventCardView] = AnalyticsKeys.trueAndYes
        MobileCore.trackAction(AnalyticsKeys.eventCardView, mapTrack)

        DialogFactory.showInvalidCardPopup(this, { navigateTo("BUY_MEMBERSHIP") }, { navigateTo("ADD_CARD_VIEW") })
    }

    /**
     * Disables the plain use-card button while loading. hideUseCard also hides whichever use-card
     * container setUseCardContainer would choose.
     */
    override fun showLoading(hideUseCard: Boolean) {
        use_card_button.isEnabled = false
        loading_bar.visibility = View.VISIBLE
        if (hideUseCard) {
            setUseCardContainer(false)
        }
    }

    /**
     * Hands the URI to any app that can view it; the presenter builds the URI.
     */
    override fun showMap(uri: String?) {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .putExtra(AnalyticsKeys.activityName, screenName))
    }

    /**
     * Logs the same card-view event as the invalid-card popup before offering login or joining.
     */
    override fun showNotLoggedInPopup() {
        val mapTrack: HashMap<String, String> = HashMap()
        mapTrack[AnalyticsKeys.eventCardView] = AnalyticsKeys.trueAndYes
        MobileCore.trackAction(AnalyticsKeys.eventCardView, mapTrack)

        DialogFactory.showMessage(this,
            getString(R.string.details_not_logged_in_title),
            getString(R.string.details_not_logged_in_message),
            { navigateTo("LOGIN_VIEW") },
            { navigateTo("MEMBERSHIP_VIEW") },
            getString(R.string.login),
            getString(R.string.join)
        )
    }

    override fun showPointer() {
        textview_direction.visibility = View.VISIBLE
    }

    /**
     * Shown at most once per activity instance, and never after onDestroy. Both answers pass "2"
     * to setUserNotNow and differ only in the permission flag.
     */
    override fun showPushNotificationPopup() {
        if (isActivityRunning && shouldNotificationPopupDisplayed) {
            val title: String = getString(R.string.push_notification_title)
            val subtitle: String = getString(R.string.push_notification_subtitle)
            val okButton: String = getString(R.string.Ok)
            val cancelButton: String = getString(R.string.Not_Now)
            DialogFactory.showPushNotification(title, subtitle, okButton,
                {
                    presenter.setNotificationPermission(true)
                    presenter.setUserNotNow("2")
                },
                cancelButton
                , {
                    presenter.setNotificationPermission(false)
                    presenter.setUserNotNow("2")
                },
                this)
            shouldNotificationPopupDisplayed = false
        }
    }

    /**
     * Accepting opens the record-saving screen with the shared usageId. Declining clears
     * isFromUseCard, so later offline resumes use the general no-connection dialog.
     */
    override fun showRecordSavingPopup() {

        DialogFactory.showRecordSaving(this,
            { RecordSavingActivity.startAsModal(screenName, this, usageId, "DiscoverDetailsActivity", "") },
            { isFromUseCard = false })
    }

    /**
     * Every button of the dialog leads back through the presenter.
     */
    override fun showRestaurantNotFoundError() {
        DialogFactory.showMessage(this,
            getString(R.string.error_title_general_network),
            getString(R.string.error_message_try_again_later),
            { presenter.backButtonPressed() },
            { presenter.backButtonPressed() }
        ) { presenter.backButtonPressed() }
    }

    override fun showUseCardOption() {
        setUseCardContainer(isVisible = true)
    }

    // Hides the two-finger scroll hint every two seconds while the screen is open
    private val runnable = object : Runnable {
        // Reschedules itself each time, so it keeps running until onDestroy removes it from
        // handler.
        override fun run() {
            if (useTwoFingersToScrollMap.isShown) {
                useTwoFingersToScrollMap.visibility = View.GONE
            }
            handler?.postDelayed(this, 2000)
        }
    }

    /**
     * Chooses the destination from the stored chain id and finishes this activity on every path.
     * For the second chain matched here, isGetOffer chooses between the offer web page and the
     * use-card screen.
     */
    fun useCardFunctionality() {
        if (resChainID == "rjR798NEEBMnO62G") {
            navigateTo("PHD_VIEW")
        } else if (resChainID == "XYZABC123") {
            if (isGetOffer) {
                navigateTo("PHR_VIEW")
            } else {
                startActivity(Intent(this, UseCardActivity::class.java).putExtra(AnalyticsKeys.activityName, screenName))
            }
        } else {
            startActivity(Intent(this, UseCardActivity::class.java).putExtra(AnalyticsKeys.activityName, screenName))
        }
        finish()
    }

    /**
     * savingType and usageId are static, so every instance shares them and they keep their values
     * after this activity finishes.
     */
    companion object {
        var savingType = ""
        var usageId: String = ""
        /**
         * Always adds a "rest_id" extra, empty by default, and isFromUseCard defaults to true. A
         * null context starts nothing.
         */
        fun startAsModal(
            parent: String,
            context: Context?,
            isFromUseCard: Boolean = true,
            isFromViewSaving: Boolean = false,
            rest_id: String = ""
        ) =
            context?.startActivity(
                Intent(context, DiscoverDetailsActivity::class.java)
                    .putExtra("isfromusecard", isFromUseCard)
                    .putExtra(AnalyticsKeys.activityName, parent)
                    .putExtra("ViewSavingFragment", isFromViewSaving)
                    .putExtra("rest_id", rest_id)
            )
    }
}
