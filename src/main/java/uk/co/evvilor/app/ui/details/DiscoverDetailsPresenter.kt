/*
 * Drives the restaurant details screen by reading the current restaurant from preferences, filling
 * the view's labels, building an availability exclusion note and sending card-usage requests. Data
 * flows from refreshFromServer to onSuccess(Restaurant), which stores the restaurant in
 * preferences and then calls initView. initViewWithLocation reads it back from preferences into
 * the restaurant field. callRestaurant, onLocationPressed, useCardPressed and restaurantId all
 * read that field, so initView has to run before they do anything. Each network subscription is
 * registered through addDisposable, and results are delivered through applyUiSchedulers before
 * they touch the view.
 */
package uk.co.evvilor.app.ui.details

import android.content.Context
import android.graphics.Bitmap
import android.net.NetworkInfo
import android.net.Uri
import android.os.Handler
import android.util.Log

import com.adobe.marketing.mobile.MobileCore
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.model.Availability
import uk.co.evvilor.app.model.CardUsage
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.model.UseCard
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.network.DcgWebServiceRestaurants
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.main.discover.DiscoverUtils
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

/**
 * Presenter for the Restaurant Details screen.
 */
class DiscoverDetailsPresenter (
    override var view: DiscoverDetailsContract.View,
    private val preferences: Preferences,
    val schedulers: RxSchedulers,
    private val webServiceRestaurants: DcgWebServiceRestaurants,
    private val webServiceLogin: DcgWebServiceLogin,
    private val discoverUtils: DiscoverUtils
) : AbstractPresenter<DiscoverDetailsContract.View,DiscoverDetailsContract.Presenter>(), DiscoverDetailsContract.Presenter{
    private val TAG = javaClass.simpleName

    /**
     * Filled only by initViewWithLocation from the stored current restaurant; stays null until
     * initView has run with a stored restaurant.
     */
    var restaurant: Restaurant? = null
    private var location: Location? = null
    private var navigator: uk.co.evvilor.app.ui.main.Navigator? = null

    /**
     * Reports only CONNECTED and DISCONNECTED to the view; transitional states such as CONNECTING
     * are ignored, so the view keeps its last result.
     */
    private fun onSuccess(connectivity: Connectivity) {
        when (connectivity.state()) {
            NetworkInfo.State.CONNECTED -> view.onNetworkStateResult(true)
            NetworkInfo.State.DISCONNECTED -> view.onNetworkStateResult(false)
            else -> {
            }
        }
    }

    /**
     * Turns the Friday/Saturday day and evening flags into a note about excluded sessions. A null
     * availability or a null Friday day flag gives null. Past that check, the other three flags
     * are force-unwrapped. Example: friday=false, fridayEvening=true, saturday=false,
     * saturdayEvening=true matches the branch returning "*Excludes FRI & SAT daytime".
     */
    fun getAvailability(availability: Availability?):String? {
        val friday = availability?.friday?.day
        val fridayEvening = availability?.friday?.evening
        val saturday = availability?.saturday?.day
        val saturdayEvening = availability?.saturday?.evening

        if (friday == null){
            return null
        }
        //0- None
        if (friday == false &&  !fridayEvening!! && !saturday!! && !saturdayEvening!!)
        {
            return null
        }
        //1- Exclude SAT daytime
        if (friday == false &&  !fridayEvening!! && !saturday!! && saturdayEvening!!)
        {
            return "*Excludes SAT daytime"
        }
        //2- Exclude SAT evening
        if (friday == false &&  !fridayEvening!! && saturday!! && !saturdayEvening!!)
        {
            return "*Excludes SAT evening"
        }
        // Friday unavailable in both sessions but Saturday available in both gives no note.
        if (friday == false &&  !fridayEvening!! && saturday!! && saturdayEvening!!)
        {
            return null
        }
        //4- Exclude FRI daytime
        if (friday == false &&  fridayEvening!! && !saturday!! && !saturdayEvening!!)
        {
            return "*Excludes FRI daytime"
        }
        //5- Exclude FRI daytime & SAT daytime
        if (friday == false &&  fridayEvening!! && !saturday!! && saturdayEvening!!)
        {
            return "*Excludes FRI & SAT daytime"
        }
        //6- Exclude FRI daytime & SAT evening
        if (friday == false &&  fridayEvening!! && saturday!! && !saturdayEvening!!)
        {
            return "*Excludes FRI daytime & SAT evening"
        }
        // Only the Friday day session is off here, so the note names just that one.
        if (friday == false &&  fridayEvening!! && saturday!! && saturdayEvening!!)
        {
            return "*Excludes FRI daytime"
        }
        //8- Exclude FRI evening
        if (friday == true &&  !fridayEvening!! && !saturday!! && !saturdayEvening!!)
        {
            return "*Excludes FRI evening"
        }
        //9- Exclude FRI evening & SAT daytime
        if (friday == true &&  !fridayEvening!! && !saturday!! && saturdayEvening!!)
        {
            return "*Excludes FRI evening & SAT daytime"
        }
        //10- Exclude FRI & SAT evening
        if (friday == true &&  !fridayEvening!! && saturday!! && !saturdayEvening!!)
        {
            return "*Excludes FRI & SAT evening"
        }
        //11- Exclude FRI evening
        if (friday == true &&  !fridayEvening!! && saturday!! && saturdayEvening!!)
        {
            return "*Excludes FRI evening"
        }
        // Friday available all day with no Saturday sessions gives no note.
        if (friday == true &&  fridayEvening!! && !saturday!! && !saturdayEvening!!)
        {
            return null
        }
        if (friday == true &&  fridayEvening!! && !saturday!! && saturdayEvening!!)
        {
            return "*Excludes SAT daytime"
        }
        if (friday == true &&  fridayEvening!! && saturday!! && !saturdayEvening!!)
        {
            return "*Excludes SAT evening"
        }
        // Every session available, so there is nothing to exclude.
        if (friday == true &&  fridayEvening!! && saturday!! && saturdayEvening!!)
        {
            return null
        }
        return null
    }

    override fun setNav(navigator: uk.co.evvilor.app.ui.main.Navigator) {
        this.navigator = navigator
    }

    override val partnerLogo: Bitmap? get() {
        return preferences.getpartnetlogo()
    }

    override fun backButtonPressed() {
        // Does nothing if setNav has not been called, because navigator starts as null.
        navigator?.navigateTo("DISCOVER_VIEW")
    }

    override fun getSavingType(): String {
        return preferences.getSavingType()
    }

    override fun setSavingType(savingType: String) {
        preferences.setSavingType(savingType)
    }

    /**
     * Watches connectivity for as long as the disposable lives and pushes each CONNECTED or
     * DISCONNECTED change to the view. An error in the stream sends the user to the use-card
     * screen instead.
     */
    override fun checkNetworkState(appContext: Context) {
        addDisposable {
            return@addDisposable ReactiveNetwork.observeNetworkConnectivity(appContext)
                .applyUiSchedulers(schedulers)
                .subscribe(
                    {
                        onSuccess(it)
                    },
                    {
                        view.navigateTo("USE_CARD_VIEW")
                    }
                )
        }
    }

    override val restaurantDetails: Restaurant? get() = preferences.getCurrentRestaurant()

    /**
     * Stores the fetched restaurant before initView runs, because initViewWithLocation reads it
     * back from preferences rather than taking it as an argument. The push prompt and the
     * pull-to-refresh reset still run when the restaurant is null.
     */
    private fun onSuccess(restaurant: Restaurant?) {
        if (restaurant != null) {

            preferences.setCurrentRestaurant(restaurant)
            this.view.setupView()
            initView()
        }
        // When the stored flag equals "1", the push notification prompt is shown five seconds
        // later on a Handler bound to the calling thread's looper.
        if(preferences.getUserNotNow()=="1") {
            Handler().postDelayed(
                { view.showPushNotificationPopup() },
                5000L
            )
        }
        view.hideP2RLoading()
    }


    override fun setUserNotNow(popupCount: String) {
        preferences.setUserNotNow(popupCount)
    }

    /**
     * Applies the same choice to all four push categories, then requests the Firebase instance ID
     * using the user's email address.
     */
    override fun setNotificationPermission(isAllowed:Boolean){
        preferences.setPushPreferenceAll(isAllowed)
        preferences.setPushPreferenceRestaurant(isAllowed)
        preferences.setPushPreferencePlus(isAllowed)
        preferences.setPushPreferenceMembership(isAllowed)
        FirebaseFunctions.getFirebaseInstanceID(preferences,uk.co.evvilor.app.util.commonfunction.userEmailAddress())
    }

    /**
     * With a location source, the view is built from inside the getLastLocation callback. Without
     * one, it is built straight away with no user location. The Elvis branch also runs if
     * getLastLocation itself returns null.
     */
    override fun initView() {
        location?.getLastLocation {
            initViewWithLocation(it)
        } ?: initViewWithLocation()

        // The pointer check reads the field as it stands now. If getLastLocation delivers its
        // result later, this reflects the previously loaded restaurant, or returns early if there
        // was none.
        val restaurant = this.restaurant ?: return
        if (restaurant.geo.lat != null && restaurant.geo.long != null) {
            view.showPointer()
        } else {
            view.hidePointer()
        }
    }

    private fun initViewWithLocation(lastLocation: android.location.Location? = null) {
        val restaurant = preferences.getCurrentRestaurant()
        this.restaurant = restaurant

        if(restaurant == null)
            return

        // Assumes the restaurant has at least one offer; only the first offer is shown.
        val offer = restaurant.offers[0]
        view.setImageUrl(restaurant.primaryImage.href)

        view.setNameLabel(restaurant.name)

        view.setOfferTitle(offer.name)

        var userLocation = lastLocation
        // A location search overrides the device location. Example: a stored string "Home:
        // (51.5,-0.12)" splits on ':' to "(51.5,-0.12)", loses its parentheses, and gives latitude
        // "51.5" and longitude "-0.12" for the mock location.
        if(preferences.getSearchType().equals("Location")){
            if(preferences.getLocationSearchString().length > 0) {
                val latlong = preferences.getLocationSearchString().split(":")[1].trim().replace("(","").replace(")","")
                userLocation = uk.co.evvilor.app.util.commonfunction.createMockLocation(latlong.split(',')[0],latlong.split(',')[1])
            }
        }

        view.setLocationLabel(discoverUtils.createDistanceString(restaurant, userLocation))

        view.setDaysAvailableLabelLabel(discoverUtils.createAvailabilityString(offer.availability))

        view.setMaxCapacityLabel(discoverUtils.createMaxDinnersString(offer))

        view.setMaxCapacityLabel(discoverUtils.createMaxDinnersString(offer))

        view.setCuisinesLabel(restaurant.cuisines.map {
            return@map it.name
        }.joinToString(separator = " | "))

        view.setInfoText(restaurant.description)
        view.setNoteText(restaurant.notice, restaurant.isBookingRequired, restaurant.bookingTelephone)

        // When the offer has no generic exclusions, December is treated as excluded.
        if(offer.genericExclusions != null){
            view.setExcludeDecember(offer.genericExclusions.excludeDecember)
        }
        else {
            view.setExcludeDecember(true)
        }

        view.setAvailablity(offer.availability)
        val textexclusion = getAvailability(offer.availability)
        val isbookingrequired = restaurant.isBookingRequired

        // Booking-required restaurants always get the "Call in advance" prompt; the exclusion note
        // is passed whenever getAvailability produced one.
        if(isbookingrequired){
            if (textexclusion != null){
                view.setExclusionMustCall(textexclusion,"Call in advance")
            }
            else {
                view.setExclusionMustCall(null,"Call in advance")
            }
        }
        else{
            if (textexclusion != null){
                view.setExclusionMustCall(textexclusion,null)
            }
            else {
                view.setExclusionMustCall(null,null)
            }
        }

        // The restaurant id serves as both the analytics action name's key and the data key. It is
        // sent only when the id is non-empty.
        if(!restaurantId().isNullOrEmpty()) {

            val data = HashMap<String, String>()
            data.put(AnalyticsKeys.restaurantIDKey,restaurantId()!!)
            MobileCore.trackAction(AnalyticsKeys.restaurantIDKey,data)

        }

        // Sets the use-card button state before the loading indicator is hidden.
        setUsageType(restaurant)
        view.hideLoading()
    }

    /**
     * Returns an empty string rather than null when no restaurant or phone number is loaded.
     */
    override fun getRestaurantPhoneNumber(): String = restaurant?.bookingTelephone ?: ""

    override fun setLocation(location: Location?) {
        this.location = location
    }

    override fun start() {
        view.showUseCardOption()
    }

    override fun callRestaurant() {
        view.callRestaurant(restaurant?.bookingTelephone)
    }

    /**
     * Needs a login token and a default membership that is active and whose expiry date is on or
     * after today with the time part removed. An empty savingType sends a UseCard without a saving
     * type. A customer with no memberships falls back to index 0, which yields null and shows the
     * invalid-card popup.
     */
    override fun useCardPressed(savingType: String) {
        preferences.setSavingType(savingType)
        if (preferences.getUsersToken() != null) {
            var defaultmembershipindex =
                if (!preferences.getCustomer()?.memberships.isNullOrEmpty())
                    commonfunction.getDefaultMembershipIndex(preferences.getCustomer(), preferences.getDefaultMembershup())
                else 0
            val membership =
                preferences.getCustomer()?.memberships?.getOrNull(defaultmembershipindex)
            if (membership != null && membership.isActive && membership.expiryDate!!.compareTo(uk.co.evvilor.app.util.commonfunction.removeTimefromDate(
                    Date()
                )
                )>=0) {
                if(savingType!="") {
                    addDisposable {
                        webServiceLogin.cardUsage(
                            UseCard(
                                membership.number,
                                restaurantId(),
                                currentTime(),
                                savingType
                            )
                        )
                            .applyUiSchedulers(schedulers)
                            .doOnSubscribe { view.showLoading(true) }
                            .doOnEvent { _, _ -> view.hideLoading() }
                            .subscribe(
                                { onCardUsageSuccess(it) },
                                { onFailure(it) })
                    }
                }
                else{
                    addDisposable {
                        webServiceLogin.cardUsage(
                            UseCard(
                                membership.number,
                                restaurantId(),
                                currentTime()
                            )

                        )
                            .applyUiSchedulers(schedulers)
                            .doOnSubscribe { view.showLoading(true) }
                            .doOnEvent { _, _ -> view.hideLoading() }
                            .subscribe(
                                { onCardUsageSuccess(it) },
                                { onFailure(it) })
                    }
                }
                // Stops here so the invalid-card popup is not shown after a request has been sent.
                return
            }
            view.showInvalidCardPopup()
        } else {
            view.showNotLoggedInPopup()
        }
    }

    /**
     * Keeps the usage id in a static on the details activity for the next screen. Navigation
     * happens straight away, without waiting for the customer refresh. Errors from that refresh
     * are dropped silently.
     */
    private fun onCardUsageSuccess(response: CardUsage) {
        DiscoverDetailsActivity.usageId = response.id

        addDisposable {
            webServiceLogin.getCustomer()
                .applyUiSchedulers(schedulers)
                .subscribe(
                    { customer -> preferences.storeCustomer(customer) },
                    { }
                )
        }
        view.navigateTo("USE_CARD_VIEW")
    }

    /**
     * Stores the refreshed customer first, so the default membership number is recomputed from the
     * new membership list.
     */
    private fun onSuccess(customer: Customer) {
        preferences.storeCustomer(customer)
        uk.co.evvilor.app.util.commonfunction.storeDefaultMembershipNumber(preferences, preferences.getDefaultMembership())
    }

    /**
     * Only an UnknownHostException is treated as lost connectivity; every other error is shown as
     * restaurant-not-found.
     */
    private fun onFailure(throwable: Throwable) {
        Log.e(TAG, "onFailure:::" + throwable.message)
        view.hideP2RLoading()
        view.hideLoading()
        if (throwable is UnknownHostException)
            view.showNoConnectionError()
        else
            view.showRestaurantNotFoundError()
    }

    /**
     * The id of an already loaded restaurant takes priority over the argument. The argument is
     * used only when nothing is loaded and it is non-empty; otherwise no request is made.
     */
    override fun refreshFromServer(strRestaurantId: String) {
        val id = this.restaurant?.id
        Log.e(TAG, "refreshFromServer with id " + strRestaurantId + " or "+ id)

        if (id != null) {
            addDisposable {
                webServiceRestaurants.restaurantById(id)
                    .applyUiSchedulers(schedulers)
                    .doOnSubscribe { view.showLoading(true) }
                    .doOnEvent { _, _ -> view.hideLoading() }
                    .subscribe(
                        { onSuccess(it) },
                        { onFailure(it) })
            }
        }
        else {
            // In this branch the loading indicator is hidden by onFailure, or on success by
            // initViewWithLocation when a restaurant comes back.
            if(strRestaurantId.length > 0){
                addDisposable {
                    webServiceRestaurants.restaurantById(strRestaurantId)
                        .applyUiSchedulers(schedulers)
                        .doOnSubscribe { view.showLoading(true) }
                        .subscribe(
                            { onSuccess(it) },
                            { onFailure(it)  })
                }
            }
        }
    }

    /**
     * Failures are ignored, so the stored customer stays as it was.
     */
    override fun refreshCustomerDataFromServer() {
        addDisposable {
            webServiceLogin.getCustomer()
                .applyUiSchedulers(schedulers)
                .subscribe(
                    { onSuccess(it) },
                    { }
                )

        }
    }

    private fun restaurantId(): String? = restaurant?.id

    /**
     * Passes the chain id to the view when it is non-empty, and an empty string otherwise. A
     * membership is passed only for a logged-in customer with at least one membership, picked at
     * the default membership index. This assumes a stored customer exists whenever a token does.
     */
    private fun setUsageType(rest: Restaurant) {
        val defaultMembershipIndex = commonfunction.getDefaultMembershipIndex(preferences.getCustomer(), preferences.getDefaultMembershup())
        if (rest.chain?.id != null && rest.chain?.id?.isNotEmpty()!!) {
            if (preferences.getUsersToken() != null) {
                if (preferences.getCustomer()!!.memberships.isNotEmpty()) {
                    val membership: Membership? = preferences.getCustomer()!!.memberships[defaultMembershipIndex]
                    view.setUseCardText("Use card",membership,rest.chain!!.id!!)
                } else {
                    view.setUseCardText("Use card",null,rest.chain!!.id!!)
                }
            } else {
                view.setUseCardText("Use card",null,rest.chain!!.id!!)
            }
        } else {
            if (preferences.getUsersToken() != null) {
                if (preferences.getCustomer()!!.memberships.isNotEmpty()) {
                    val membership: Membership? = preferences.getCustomer()!!.memberships[defaultMembershipIndex]
                    view.setUseCardText("Use card",membership,"")

                } else {
                    view.setUseCardText("Use card",null,"")

                }
            } else {
                view.setUseCardText("Use card",null,"")

            }
        }
    }

    /**
     * Current instant, used as the usage timestamp in card-usage requests.
     */
    private fun currentTime() : Date {
        return Calendar.getInstance().time
    }

    override fun setLoginFromRestaurant(isLoginFromRestaurant:Boolean) {
        preferences.setIsLoginFromRestaurant(isLoginFromRestaurant)
    }

    /**
     * Opens map directions only when both coordinates are present. The restaurant name goes in
     * parentheses after the coordinates, encoded with spaces left as they are.
     */
    override fun onLocationPressed() {
        if(restaurant == null)
            return

        restaurant?.let {
            if(it.geo.lat != null && it.geo.long != null){
                val label = it.name
                val uri = "http://maps.google.com/maps?daddr="+it.geo.lat+","+it.geo.long+" (${Uri.encode(label, " ")})"

                view.showMap(uri)
            }

        }

    }
}
