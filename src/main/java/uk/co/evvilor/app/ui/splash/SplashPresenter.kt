/*
 * Runs the splash screen: on start it requests the home configuration, sets up the consent SDK
 * when needed and schedules a delayed navigateNext. A successful configuration is saved to
 * preferences, then read back and walked so that each home and carousel tile image is downloaded
 * and stored under a numeric slot. The consent SDK success callback and navigateNext share
 * isFlowPassed, so whichever runs first picks the screen: the consent banner or the normal route.
 * Every network subscription is registered through addDisposable.
 */
package uk.co.evvilor.app.ui.splash

import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.DataModel.OTUXParams
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import okhttp3.ResponseBody
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.network.DcgHomeConfiguration
import uk.co.evvilor.app.network.DcgImageService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.util.RootUtil
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.imagefunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class SplashPresenter
constructor(
    override var view: SplashContract.View,
    private val dcgHomeConfiguration: DcgHomeConfiguration,
    private val dcgImageService: DcgImageService,
    private val schedulers: RxSchedulers,
    val preferences: Preferences
) :
    AbstractPresenter<SplashContract.View, SplashContract.Presenter>(), SplashContract.Presenter {

    private val LOG_TAG = "OTBanner"
    // Set by whichever runs first, the consent success callback or navigateNext; once true,
    // navigateNext returns early, so only one navigation happens.
    var isFlowPassed = false
    val otPublishersHeadlessSDK: OTPublishersHeadlessSDK
    // Recomputed in start before initOTSDKData reads it; when false the SDK setup is skipped and
    // the banner route cannot be taken.
    var isSDKUpdateRequired = true

    init {
        otPublishersHeadlessSDK =  OTPublishersHeadlessSDK(EvviLorApp.applicationContext())
    }

    private fun initOTSDKData() {
        if(isSDKUpdateRequired) {
            // The theme is applied before initOTSDKData so the banner uses it.
            setOTSDKTheme()
            val otSdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
                .setOTCountryCode("GB")
                .setOtBannerHeightRatio("two_third")
                .build()
            otPublishersHeadlessSDK.initOTSDKData(
                "cdn.cookielaw.org",
                "00000000-0000-0000-0000-000000000000",
                "En",
                otSdkParams,
                object : OTCallback {
                    override fun onSuccess(otSuccessResponse: OTResponse) {
                        Log.i(LOG_TAG, "OT SDK get success.")
                        isFlowPassed = true
                        view.navigateTo("BANNER_VIEW")
                    }

                    // Failure only logs and leaves isFlowPassed false, so the delayed navigateNext
                    // still chooses the route.
                    override fun onFailure(otErrorResponse: OTResponse) {
                        val responseCode = otErrorResponse.responseCode
                        val errorMsg = otErrorResponse.responseMessage
                        Log.i(LOG_TAG, "OT SDK Data Error - $otErrorResponse")
                    }

                })
        }
    }

    private fun navigateNext() {
        if(isFlowPassed) return
        isFlowPassed = true
        val navigator: Navigator
        val destination: String

        // The rooted check comes first, so a rooted device never reaches the welcome or login
        // screens.
        if (RootUtil.isDeviceRooted()) {
            navigator = view
            destination = "ROOTED_DEVICE_VIEW"
        } else if (preferences.wasWelcomeScreenSkipped() && preferences.wasUpdateInformed()) {
            // The flag is cleared before navigating, so only one launch goes to LOGIN_VIEW; later
            // launches fall through to LOGIN_SIGNUP_VIEW.
            if (commonfunction.isLoginFromUser()) {
                commonfunction.setLoginFromUser(false)
                navigator = view
                destination = "LOGIN_VIEW"
            } else {
                navigator = view
                destination = "LOGIN_SIGNUP_VIEW"
            }
        } else {
            navigator = view
            destination = "WELCOME_VIEW"
        }
        navigator.navigateTo(destination)
    }

    private fun onConfigSuccess(appHomeConfiguration: AppHomeConfiguration) {
        Log.i("AppHomeConfiguration", appHomeConfiguration.toString())
        // Stored first because processConfiguration reads the configuration back from preferences
        // rather than taking it as an argument.
        preferences.setHomeConfiguration(appHomeConfiguration)
        processConfiguration(true)
    }

    // Also receives tile image failures; errors are only logged and do not change navigation.
    private fun onConfigFailure(throwable: Throwable) {
        // TODO: handle config error
        Log.e("AppHomeConfiguration", "Configuration or tile image request failed", throwable)
    }

    private fun onImageSuccess(responseBody: ResponseBody, tileNumber: Int) {

        // The decoded bitmap may be null; a null one is not stored.
        val imageBitmap: Bitmap? = imagefunction.inputStreamToBitmap(responseBody)
        imageBitmap?.let { preferences.setHomeTileImage(tileNumber, it) }
        // Logged whether or not a bitmap was decoded and stored.
        Log.i("CarouselSplash", "Carousel Images Download Started." + tileNumber)
    }

    override fun start() {
        view.useLightStatusBar()
        getAppHomeConfiguration()

        val otsdkData = otPublishersHeadlessSDK.getOTSDKData()
        // An update is skipped only when the SDK already returns data and the stored cookies app
        // version equals the fixed string; an empty stored version, or no SDK data, forces an
        // update.
        if(!(otsdkData.isNullOrEmpty()) && preferences.getCookiesUpdateAppVersion().isNotEmpty() && (preferences.getCookiesUpdateAppVersion() == "7.4.2")) isSDKUpdateRequired = false else isSDKUpdateRequired = true
        // The delay is 3000 ms when an update is needed and 2000 ms otherwise, which gives the SDK
        // callback more time to claim isFlowPassed first.
        var delayTime = 3000L
        when(isSDKUpdateRequired) {
            true -> delayTime = 3000L
            false -> delayTime = 2000L
        }
        // Must follow the line that sets isSDKUpdateRequired, because initOTSDKData reads that
        // flag.
        initOTSDKData()
        // Handler() posts to the calling thread's looper; if the consent success callback has
        // already navigated, navigateNext does nothing.
        Handler().postDelayed(
            {
                navigateNext()
            },
            delayTime
        )
    }


    private fun setOTSDKTheme(){
        val otUXParams: OTUXParams = OTUXParams.OTUXParamsBuilder.newInstance().setOTSDKTheme(
            "OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR").build()
        otPublishersHeadlessSDK.setOTUXParams(otUXParams)
    }

    fun getAppHomeConfiguration() {
        addDisposable {
            dcgHomeConfiguration.getAppHomeConfiguration().applyUiSchedulers(schedulers)
                .subscribe(
                    { appHomeConfiguration: AppHomeConfiguration ->
                        onConfigSuccess(
                            appHomeConfiguration
                        )
                    },
                    { throwable: Throwable ->
                        onConfigFailure(
                            throwable
                        )
                    })
        }
    }

    fun processConfiguration(shouldImageDownload: Boolean) {
        preferences.getHomeConfiguration()?.let { configuration ->
            configuration.homeScreenLinks?.let { tiles ->
                for ((i, tile) in tiles.withIndex()) {
                    if (shouldImageDownload) {
                        // A null tile or a null or empty image still triggers a request, with an
                        // empty URL.
                        val imageUrl = if (tile?.image.isNullOrEmpty()) "" else tile?.image!!
                        downloadImageFromUrl(i, imageUrl)
                    }
                }
            }

            if (configuration.carouselLinks != null && configuration.carouselLinks.size > 0) {
                // The count is only set when there is at least one carousel link, so an empty list
                // leaves the earlier value in place.
                commonfunction.setIntCarouselTilesCount(configuration.carouselLinks.size)
                // Carousel images are stored after the home tiles, starting at index 101
                var index = 101
                for (tile in configuration.carouselLinks) {
                    if (shouldImageDownload) {
                        val imageUrl = if (tile?.image.isNullOrEmpty()) "" else tile?.image!!
                        downloadImageFromUrl(index, imageUrl)
                    }
                    // The index advances even when images are not downloaded, so slots stay in
                    // line with list positions.
                    index++
                }
            }
        }
    }

    fun downloadImageFromUrl(tileNumber: Int, imageUrl: String) {
        addDisposable {
            dcgImageService.getTileImage(
                imageUrl.replace("https://app-homescreen-prod.gourmetsociety.co.uk/","",false)).applyUiSchedulers(schedulers)
                .subscribe({ responseBody: ResponseBody ->
                    onImageSuccess(
                responseBody, tileNumber
            ) }, { throwable: Throwable -> onConfigFailure(throwable) })
        }
    }

    fun getLOG_TAG(): String {
        return LOG_TAG
    }
}
