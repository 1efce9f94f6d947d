/*
 * Drives the home screen. It loads the signed-in customer, shows the cached home configuration and
 * then fetches a fresh one, downloads tile and carousel images, and turns tile taps, carousel taps
 * and pending deep links into view navigation. Preferences are the shared store: network callbacks
 * write the configuration and each bitmap there, and the adapter binding, getCarouselImages and
 * the click handlers read them back. Tile and carousel counts live in commonfunction, and they
 * must be set from the configuration before the adapter or getCarouselImages rely on them. Every
 * Rx subscription goes through addDisposable and applyUiSchedulers, so callbacks reach the view
 * through the UI schedulers.
 */
package uk.co.evvilor.app.ui.apphome

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.Consumer

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.ResponseBody

import retrofit2.HttpException

import timber.log.Timber

import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.deeplink.DeepLinkFunction
import uk.co.evvilor.app.deeplink.DeepLinkKey
import uk.co.evvilor.app.deeplink.DeepLinkOptionalKey
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.JwtResponse
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.apphome.AppHomeTileLink
import uk.co.evvilor.app.model.event.Event
import uk.co.evvilor.app.model.event.EventData
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.network.DcgHomeConfiguration
import uk.co.evvilor.app.network.DcgImageService
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.CommonOnClickListener
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.imagefunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

/**
 * isMembersSite compares a parsed host against this exact value, so a subdomain or a different
 * port-less spelling of the host does not match.
 */
private const val MEMBERS_SITE_HOST = "www.members.example"

class AppHomePresenter(override var view: AppHomeContract.View,
                       private val schedulers: RxSchedulers,
                       private val webServiceLogin: DcgWebServiceLogin,
                       private val dcgHomeConfiguration: DcgHomeConfiguration,
                       private val dcgImageService: DcgImageService,
                       private val dcgEventService: DcgEventService,
                       private val preferences: Preferences
) : AbstractPresenter<AppHomeContract.View, AppHomeContract.Presenter>(),
        AppHomeContract.Presenter {

    /**
     * Reset to 0 in onConfigSuccess and incremented once per bitmap that decodes successfully in
     * onImageSuccess; failed downloads and undecodable bodies are not counted.
     */
    var intDownlodedImage =0
    /**
     * Runs when the customer request succeeds. The default membership is stored right after the
     * customer. The launch event is guarded by a flag in commonfunction that is set before the
     * request is sent, so a failed send is not retried from here.
     */
    private fun onSuccess(customer: Customer) {
        preferences.storeCustomer(customer)
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.getDefaultMembership())
        if (!commonfunction.isAppLaunchEventSend()) {
            commonfunction.setAppLaunchEventSend(true)
            // The event carries the customer ID read back from preferences, which storeCustomer
            // has just updated.
            val event = Event("CUSTOMER_APP_LAUNCH",
                    data = EventData(objectId = commonfunction.getCustomerID(preferences)))
            addDisposable {
                dcgEventService.sendEvent(event)
                        .applyUiSchedulers(schedulers)
                        .subscribe({
                            onEventSuccess()
                        }, { onEventFail(it) })
            }
        }
    }

    private fun onEventSuccess() {
        Timber.d(" App Launch Event API call Success")
    }
    /**
     * Only logs; the launch flag stays set after a failure.
     */
    private fun onEventFail(th: Throwable) {
        Timber.d(" App Launch Event API call Fail " + th.message)
    }

    /**
     * Refreshes the carousel count from the stored configuration when it has carouselLinks, and
     * otherwise keeps the count set earlier. Slot i reads the bitmap stored under key 101 + i and
     * falls back to the loading_image drawable, so the list always has one entry per counted slot.
     * For example, 3 carousel links read keys 101, 102 and 103.
     */
    override fun getCarouselImages(): MutableList<Bitmap> {
        var carouselImages : MutableList<Bitmap>  = arrayListOf()
        val appHomeConfiguration = preferences.getHomeConfiguration()
        if (appHomeConfiguration !=null ){
            if (appHomeConfiguration.carouselLinks!= null)
            {
                commonfunction.setIntCarouselTilesCount(appHomeConfiguration.carouselLinks!!.size)
            }
        }
        // Carousel images are stored from index 101 onwards, after the home tiles
        for (index in 0..commonfunction.getIntCarouselTilesCount() - 1) {
            val carouselImage = if (preferences.getHomeTileImage(index + 101)!=null)  preferences.getHomeTileImage(index + 101)!! else BitmapFactory.decodeResource(EvviLorApp.applicationContext().resources,R.drawable.loading_image)
            carouselImages.add(carouselImage)
        }
        return carouselImages;
    }

    /**
     * Only the single hard-coded client name is looked up, and every other name returns false. All
     * app_restriction entries are scanned, and the last entry whose clientName matches decides the
     * result.
     */
    override fun restrictUser(clientName: String): Boolean {
        var restrictUser : Boolean = false;
        if(clientName == "Lloyds") {
            val appHomeConfiguration = preferences.getHomeConfiguration()
            if (appHomeConfiguration != null) {
                for (appRestriction in appHomeConfiguration.app_restriction) {
                    if (appRestriction.clientName == clientName) {
                        restrictUser = appRestriction.enableRestriction
                    }
                }
            }
        }
        return restrictUser;
    }

    override fun isRestrictedUser(): Boolean {
        return commonfunction.isRestrictedUser(preferences)
    }
    fun isEBUserLogin(): Boolean {
        return commonfunction.isEBUserLoggedIn(preferences)
    }

    /**
     * Dispatches the pending deep link by screen name. Every branch re-reads
     * DeepLinkFunction.getDeepLinkData() and looks only at optionalParameter[0], ignoring any
     * other parameters. onCarouselClick reuses this method after storing a carousel URI.
     */
    private fun deepLinkNavigation()
    {
        var deepLinkData  = DeepLinkFunction.getDeepLinkData()
        if (deepLinkData != null) {
            when (deepLinkData?.screenName) {
                // Returns before the clear at the end, so a home link stays stored.
                DeepLinkKey.home.toString() -> {
                    return
                }
                DeepLinkKey.webpage.toString() -> {
                   // Only a first parameter named weburl with a non-empty value navigates;
                   // anything else falls through to the clear with no navigation.
                   if( DeepLinkFunction.getDeepLinkData()!!.optionalParameter.size>0) {
                        when (DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterName) {
                            DeepLinkOptionalKey.weburl.toString() -> {
                                if (DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue !=null && DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue.isNotEmpty()){
                                    val linkUrl = DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue
                                    var  strUrl=linkUrl.replace("{auth-token}", if (isMembersSite(linkUrl)) commonfunction.getUserToken() else "")
                                    view.navigateToView("WEB_VIEW", strUrl , "","WEB_PAGE_DEEPLINK")
                                }

                            }
                        }
                    }
                }
                DeepLinkKey.restaurant.toString() -> {
                    if( DeepLinkFunction.getDeepLinkData()!!.optionalParameter.size>0) {
                        when (DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterName) {
                            DeepLinkOptionalKey.restaurantid.toString() -> {
                                if (DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue !=null && DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue.isNotEmpty())
                                    // The restaurant id is passed as the fifth navigateToView
                                    // argument; the URL, auth and page name arguments are empty.
                                    view.navigateToView("DISCOVER_DETAILS_VIEW", "" , "","",DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue)
                            }
                        }
                    }
                }
                DeepLinkKey.notification.toString() -> {
                    view.navigateToView("NOTIFICATION_VIEW", "" , "","")
                }
                DeepLinkKey.mydetails.toString() -> {
                    view.navigateToView("ACCOUNT_VIEW", "" , "","")
                }
                DeepLinkKey.savings.toString() -> {
                    view.navigateToView("VIEW_SAVING", "" , "","")
                }
                // Like home, this branch returns before the clear, so the link remains stored
                // after navigating.
                DeepLinkKey.search.toString() -> {
                    view.navigateToView("DISCOVER_VIEW", "" , "","")
                    return
                }
                DeepLinkKey.addcard.toString() -> {
                    view.navigateToView("ADD_CARD_VIEW", "" , "","")
                }
                // For the members site, loading is shown and navigation waits for a JWT, arriving
                // in onTokenSuccess with the header value X-Auth-Token:<jwt>. Any other URL opens
                // directly with no token.
                DeepLinkKey.webpagedc.toString() -> {
                    if( DeepLinkFunction.getDeepLinkData()!!.optionalParameter.size>0) {
                        when (DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterName) {
                            DeepLinkOptionalKey.weburl.toString() -> {
                                if (DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue !=null && DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue.isNotEmpty()) {
                                    if (isMembersSite(DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue)) {
                                        view.showLoading(true);
                                        requestJWTToken(DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue, "X-Auth-Token","")
                                    } else view.navigateToView("WEB_VIEW", DeepLinkFunction.getDeepLinkData()!!.optionalParameter[0].parameterValue, "", "")
                                }
                            }
                        }
                    }
                }
                else -> {
                    //Do nothing
                }
            }
            // Clears the link once it has been handled so that a later start or carousel click
            // does not replay it.
            DeepLinkFunction.setDeepLinkData(null)
        }
    }

    /** A link may name any address: the member's tokens go only to the members' own site, over https. */
    private fun isMembersSite(url: String): Boolean =
        Uri.parse(url).let { it.scheme == "https" && it.host == MEMBERS_SITE_HOST }

    /**
     * Shared error handler for the configuration, JWT and image requests. For HTTP errors, 400 and
     * 403 map to the invalid-token error, and every other code, including 5xx and for example 404,
     * maps to the server error.
     */
    private fun onConfigFailure(throwable: Throwable) {
        when (throwable) {
            is UnknownHostException -> view.showNoConnectionError()
            is SocketTimeoutException -> view.showTimeoutError()
            is HttpException -> {
                val errorCode: Int = throwable.code()
                when {
                    errorCode in 500..599 -> view.showServerError()
                    errorCode == 400 || errorCode == 403 -> view.showInvalidTokenError()
                    else-> view.showServerError()
                }
            }
            else -> {
                view.showGeneralNetworkError()
            }
        }
        throwable.printStackTrace()
    }

    /**
     * downloadImage selects which set is processed: Download_main_tile_image stores home tiles
     * under keys 0..n-1, and Download_Carousel_tile_image stores carousel images from key 101, the
     * same keys getCarouselImages and onImageSuccess use. Counts are updated even when
     * shouldImageDownload is false. The carousel branch also requires a non-empty list, while the
     * home branch accepts an empty one.
     */
    override fun processConfiguration(shouldImageDownload: Boolean,downloadImage:String) {
        val appHomeConfiguration: AppHomeConfiguration? = preferences.getHomeConfiguration()

        if (appHomeConfiguration != null ) {
            if(  downloadImage =="Download_main_tile_image" && appHomeConfiguration.homeScreenLinks != null )
            {
                commonfunction.setIntHomeTilesCount(appHomeConfiguration.homeScreenLinks!!.size)
                var index = 0
                for (homeTileConfiguration in appHomeConfiguration.homeScreenLinks!!) {
                    if (shouldImageDownload) {
                        // A tile with a missing or empty image still triggers a request, with an
                        // empty string as the URL.
                        val url: String = if (homeTileConfiguration?.image != null && homeTileConfiguration?.image!!.isNotEmpty()) homeTileConfiguration?.image!! else ""
                        this.downloadImageFromUrl(index, url)
                    }
                    index++
                }
            }
            if(  downloadImage =="Download_Carousel_tile_image" && appHomeConfiguration.carouselLinks != null && appHomeConfiguration.carouselLinks!!.size > 0)
            {
                commonfunction.setIntCarouselTilesCount(appHomeConfiguration.carouselLinks!!.size)
                var index = 101
                for (homeTileConfiguration in appHomeConfiguration.carouselLinks!!) {
                    if (shouldImageDownload) {
                        val url: String = if (homeTileConfiguration?.image != null && homeTileConfiguration?.image!!.isNotEmpty()) homeTileConfiguration?.image!! else ""
                        this.downloadImageFromUrl(index, url)
                    }
                    index++
                }
            }
        }

    }

    /**
     * The configuration is saved before processConfiguration because that method reads it back
     * from preferences. Tiles are shown at once with whatever images are already stored, and each
     * later image success refreshes them.
     */
    private fun onConfigSuccess(appHomeConfiguration: AppHomeConfiguration, downlodTileIndicator: String) {
        Log.i("AppHomeConfiguration", appHomeConfiguration.toString())
        preferences.setHomeConfiguration(appHomeConfiguration)
        intDownlodedImage =0
        processConfiguration(true,downlodTileIndicator)
        // Throws if the fetched configuration has no homeScreenLinks.
        view.setTiles(appHomeConfiguration.homeScreenLinks!!)
    }

    /**
     * A failed customer fetch still stores the default membership from the data already in
     * preferences, and no launch event is sent.
     */
    private fun onFailure(throwable: Throwable) {
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.getDefaultMembership())
    }

    /**
     * authToken here is the header name passed to requestJWTToken, so the view receives
     * "X-Auth-Token:" followed by the JWT.
     */
    private fun onTokenSuccess(jwtResponse: JwtResponse, url: String, authToken: String, webPageName:String) {
            view.navigateToView("WEB_VIEW", url, authToken+":"+jwtResponse.jwt,webPageName)
    }

    /**
     * A body that does not decode to a bitmap is ignored: nothing is stored, counted or refreshed.
     */
    private fun onImageSuccess(responseBody: ResponseBody, index: Int) {
        val bitmap: Bitmap? = imagefunction.inputStreamToBitmap(responseBody)
        if (bitmap != null) {
            preferences.setHomeTileImage(index, bitmap)
            intDownlodedImage = intDownlodedImage +1
            // Only home tiles (index up to 100) refresh the tile list; carousel images start at 101
            if (index <=100)
                view.setTiles(preferences.getHomeConfiguration()!!.homeScreenLinks!!)
        }
    }

    /**
     * Created once with this presenter; the item count comes from the shared home-tile count, not
     * from the configuration list.
     */
    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = ConfigRecyclerViewAdapter(this)

    override fun getPartnerLogo(): Bitmap? =
        preferences.getpartnetlogo()

    /**
     * If the shared count exceeds the stored homeScreenLinks size, binding the extra positions
     * fails in onBindRepositoryRowViewAtPosition.
     */
    class ConfigRecyclerViewAdapter(val presenter: AppHomePresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
                return commonfunction.getIntHomeTilesCount()
            }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            presenter.onBindRepositoryRowViewAtPosition(position, holder)
            // Each bind sets the item visible, whatever visibility the view had before.
            holder.itemView.visibility = View.VISIBLE
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.home_tile_item, parent, false)
            return ConfigItemViewHolder(view)
        }
    }
    /**
     * The holder must implement ConfigItemView or the cast throws. Text fields are
     * force-unwrapped, so a tile without mainText or subText throws. The image comes from the same
     * key (position) that processConfiguration used for that tile, and it may be null until the
     * download finishes.
     */
    fun onBindRepositoryRowViewAtPosition(position: Int, itemView: Any) {
        val tileView = itemView as ConfigItemView
        val appHomeConfiguration = preferences.getHomeConfiguration()
        tileView.setTileText(appHomeConfiguration!!.homeScreenLinks?.get(position)!!.mainText!!)
        tileView.setOfferText(appHomeConfiguration.homeScreenLinks?.get(position)!!.subText!!)
            tileView.setTileImage(preferences.getHomeTileImage(position))
            tileView.onItemClickLister(object : CommonOnClickListener {
                override fun clicked() {
                    onTileClick(position)
                }
            })
    }

    override fun getAppConfiguration(): AppHomeConfiguration? =
        preferences.getHomeConfiguration()

    /**
     * Returns null only when no configuration is stored. A null homeScreenLinks or a null tile
     * makes appHomeTile null, and the !! throws.
     */
    fun getURLFromConfiguration(index: Int): AppHomeTileLink? {
        val appHomeConfiguration: AppHomeConfiguration? = preferences.getHomeConfiguration()
        return if (appHomeConfiguration != null) {
            val appHomeTile = appHomeConfiguration.homeScreenLinks?.get(index)
            val link = appHomeTile!!.link
            link
        } else {
            null
        }

    }

    /**
     * The index wraps with modulo so a looping carousel can pass positions past the end; with 3
     * links, index 7 selects link 1. A carousel count of 0 makes the modulo throw. Returns an
     * empty string when no configuration is stored.
     */
    fun getCarouselDeeplink(index:Int): String? {
        val appHomeConfiguration: AppHomeConfiguration? = preferences.getHomeConfiguration()
        return if (appHomeConfiguration != null) {
            val appCrouseltTile = appHomeConfiguration.carouselLinks?.get(index % commonfunction.getIntCarouselTilesCount())
            var link = appCrouseltTile!!.deepLink.toString()
            link

        } else ""

    }

    /**
     * The carousel reuses the deep-link path by storing the parsed URI as the pending deep link
     * and dispatching it at once.
     */
    override fun onCarouselClick(index: Int) {
        var carouseltUrl = getCarouselDeeplink(index)
        if (carouseltUrl != null && carouseltUrl.isNotEmpty()) {
            DeepLinkFunction.setDeepLinkData(Uri.parse(carouseltUrl))
            deepLinkNavigation()
        }
    }

    /**
     * One fixed app-scheme search URL opens the native discover screen. Any other URL has
     * {auth-token} replaced with the stored user token and opens in the web view, titled with the
     * tile's main text. Only an xAuthToken equal to {external-auth-token} first fetches a JWT;
     * every other header case opens with empty auth.
     */
    fun onTileClick(index: Int) {
        val linkObject = getURLFromConfiguration(index)
        if (linkObject != null) {
            var url: String? = ""
            var authToken: String? = ""
            if (linkObject.url == "gourmetsociety://search")
                view.navigateToView("DISCOVER_VIEW", "", "","")
            else {
                url = linkObject.url
                url = url?.replace("{auth-token}", preferences.usersToken.toString())

                val header = linkObject.headers
                if (url != null && url.isNotEmpty()) {
                    val webPageName:String = commonfunction.getTileMainText(preferences,index)
                    if (linkObject.headers!=null && header!=null) {
                        authToken = header.xAuthToken
                        if (authToken != null ) {
                            // The isEmpty check adds nothing here, because the equality test
                            // already requires that exact non-empty value.
                            if (!authToken.isEmpty() && header.xAuthToken == "{external-auth-token}") {
                                requestJWTToken(url, "X-Auth-Token",webPageName)
                            }
                            else
                            {
                                view.navigateToView("WEB_VIEW", url ,"",webPageName)
                            }
                        }
                        else
                        {
                            view.navigateToView("WEB_VIEW", url ,"",webPageName)
                        }
                    }
                    else
                    {
                        view.navigateToView("WEB_VIEW", url,"",webPageName)
                    }
                }
            }
        }
    }

    /**
     * authToken is the header name that onTokenSuccess joins with the JWT. Failures go to
     * onConfigFailure, so they show the same errors as configuration failures.
     */
    fun requestJWTToken(url: String, authToken: String,webPageName:String) {
        addDisposable {
            webServiceLogin.getJWTToken()
                    .applyUiSchedulers(schedulers)
                    .subscribe(Consumer { onTokenSuccess(it, url, authToken,webPageName) }) { onConfigFailure(it) }
        }
    }

    fun downloadImageFromUrl(index: Int, url: String) {
        addDisposable {
            // The fixed host prefix is stripped so the image service receives a relative path; for
            // example, prefix + "a/b.png" becomes "a/b.png". URLs without that prefix are passed
            // unchanged.
            dcgImageService.getTileImage(url.replace("https://homescreen-tiles.example/", ""))
                    .applyUiSchedulers(schedulers)
                    .subscribe(Consumer { onImageSuccess(it, index) }) { onConfigFailure(it) }
        }
    }

    /**
     * The customer request runs asynchronously, while the permission lookup, the Firebase
     * registration and the deep-link dispatch run immediately, without waiting for onSuccess.
     */
    override fun start() {
        addDisposable {
            webServiceLogin.getCustomer()
                    .applyUiSchedulers(schedulers)
                    .subscribe(Consumer { onSuccess(it) }) { onFailure(it) }
        }
        commonfunction.getMembershipPermission(preferences)
        FirebaseFunctions.getFirebaseInstanceID(preferences, commonfunction.userEmailAddress())
        deepLinkNavigation()
    }

    /**
     * Shows the cached configuration first so tiles appear at once, then fetches a fresh one,
     * whose success replaces the cache and downloads images for the set named by downloadImage. A
     * cached configuration without homeScreenLinks throws here.
     */
    override fun getAppHomeConfiguration(downloadImage:String) {
        val homeConfiguration = preferences.getHomeConfiguration()
        if (homeConfiguration != null) {
            commonfunction.setIntHomeTilesCount(homeConfiguration.homeScreenLinks!!.size)
            if (homeConfiguration.carouselLinks!= null) {
                commonfunction.setIntCarouselTilesCount(homeConfiguration.carouselLinks!!.size)
            }
            view.setTiles(homeConfiguration.homeScreenLinks!!)
        }
        addDisposable {
            dcgHomeConfiguration.getAppHomeConfiguration()
                    .applyUiSchedulers(schedulers)
                    .subscribe(Consumer { onConfigSuccess(it,downloadImage) }) { onConfigFailure(it) }
        }
    }
}
