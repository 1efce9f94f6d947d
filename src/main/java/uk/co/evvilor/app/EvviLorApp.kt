/*
 * Sets up lifecycle tracking, Adobe mobile analytics, Koin dependency injection and Algolia
 * Insights when the process starts. onCreate registers an AppLifecycleHandler that reports launch,
 * foreground and background back to this class through LifeCycleDelegate. It then registers the
 * Adobe extensions, starts the SDK and Koin, and configures Insights with a per-install user
 * token. The delegate methods share the adobeAnalyticsLifeCycleStarted flag, so an Adobe lifecycle
 * start is sent once per foreground period and paused on background. The companion gives code
 * outside the Application access to the instance's context, the cached Preferences and the
 * Insights object.
 */
package uk.co.evvilor.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.adobe.mobile.Config
import com.algolia.instantsearch.insights.Insights
import com.algolia.instantsearch.insights.registerInsights
import com.algolia.search.model.insights.UserToken
import org.koin.ContextCallback
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin
import org.koin.standalone.StandAloneContext
import timber.log.Timber
import uk.co.evvilor.app.algolia.clientSearch
import uk.co.evvilor.app.algolia.indexRestaurantsConsumer
import uk.co.evvilor.app.di.appModules
import uk.co.evvilor.app.di.remoteDataSourceModules
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.util.commonfunction
import java.util.HashMap
import java.util.UUID

class EvviLorApp: Application(), LifeCycleDelegate {
    /**
     * True between an Adobe lifecycleStart and the next pause; it stops a second start when launch
     * and foreground are reported together.
     */
    private var adobeAnalyticsLifeCycleStarted = false

    /**
     * Koin resolves this lazily, so it can be read only after setupDependencyInjection has run in
     * onCreate.
     */
    private val mainAppPresenter: MainAppPresenter by inject()

    /**
     * Copies the presenter's Preferences into the companion field so static callers can see them;
     * onCreate calls this after Koin has started.
     */
    private fun getPreferences(): Preferences {
        preferences = mainAppPresenter.preferences
        return preferences!!
    }

    init {
        // Set at construction, before onCreate, so applicationContext() works as soon as the
        // Application object exists.
        instance = this
    }

    private fun registerLifecycleHandler(lifeCycleHandler: AppLifecycleHandler) {
        registerActivityLifecycleCallbacks(lifeCycleHandler)
        registerComponentCallbacks(lifeCycleHandler)
    }

    /**
     * Clears state that should last only one process run, so a dismissed location question is
     * forgotten on every new start.
     */
    private fun resetPerRunVariables() {
        mainAppPresenter.preferences.locationQuestionDismissed = false

    }

    /**
     * Builds the context data for an Adobe lifecycle start; only the screen title differs between
     * launch and relaunch.
     */
    private fun sendAnalyticsDataStartLifeCycle(title: String) {
        val lifecycleData = HashMap<String, String>()
        lifecycleData[AnalyticsKeys.screenName] = "AppLaunch"
        lifecycleData["state"] = "appResume"
        lifecycleData[AnalyticsKeys.deviceKey] = AnalyticsKeys.deviceOS
        lifecycleData[AnalyticsKeys.siteCategoryKey] = AnalyticsKeys.Value.siteSection
        lifecycleData[AnalyticsKeys.siteSectionKey] = AnalyticsKeys.Value.siteSection
        lifecycleData[AnalyticsKeys.sitePageTypeKey] = AnalyticsKeys.Value.siteSection
        lifecycleData[AnalyticsKeys.sitePageCategoryKey] = AnalyticsKeys.Value.siteSection
        lifecycleData[AnalyticsKeys.menuItemKey] = AnalyticsKeys.Value.siteSection
        lifecycleData[AnalyticsKeys.screenTitle] = title
        lifecycleData[AnalyticsKeys.urlPathKey] = "AppLaunch"
        lifecycleData[AnalyticsKeys.membershipKey] = AnalyticsKeys.Value.userId
        lifecycleData[AnalyticsKeys.appSignupTypeKey] = AnalyticsKeys.Value.signupType
        startAdobeLifecycle(lifecycleData)
    }

    /**
     * Starts Koin with both module lists and logs each context that Koin releases.
     */
    private fun setupDependencyInjection() {
        startKoin(appModules + remoteDataSourceModules)
        StandAloneContext.registerContextCallBack(object: ContextCallback{
            override fun onContextReleased(contextName: String) {
                Timber.d("Context $contextName has been dropped")
            }

        })
    }

    private fun startAdobeLifecycle(contextData: HashMap<String, String>) {
        if (!adobeAnalyticsLifeCycleStarted) {
            MobileCore.lifecycleStart(contextData)
            adobeAnalyticsLifeCycleStarted = true
        }
    }

    override fun onAppBackgrounded() {
        MobileCore.lifecyclePause()
        // Clearing the flag lets the next onAppForegrounded send a fresh lifecycle start titled
        // "app relaunch".
        adobeAnalyticsLifeCycleStarted =false
    }

    /**
     * On the first activity start the handler calls onAppLaunched first, which sets the flag, so
     * this call does nothing; after a UI-hidden trim the flag is false and the next start sends
     * "app relaunch".
     */
    override fun onAppForegrounded() {
        if (!adobeAnalyticsLifeCycleStarted) { // for when app launch persists after background
            sendAnalyticsDataStartLifeCycle("app relaunch")
        }
    }

    override fun onAppLaunched() {
        sendAnalyticsDataStartLifeCycle("app launch")
    }

    override fun onCreate() {
        super.onCreate()
        commonfunction.setContext(this)

        // Registered before the SDKs start; its callbacks fire only when activities start, which
        // happens after onCreate returns.
        registerLifecycleHandler(AppLifecycleHandler(this))
        //Initialize the SDK
        MobileCore.setApplication(this)
        MobileCore.setLogLevel(LoggingMode.VERBOSE)
        // An exception from extension registration or SDK start is only logged, and onCreate goes
        // on to the DI and Insights setup.
        try {
            Identity.registerExtension()
            Lifecycle.registerExtension()
            Analytics.registerExtension()
            UserProfile.registerExtension()
            Signal.registerExtension()




            //Start the Launch SDK
            MobileCore.start(GSAdobeAnalytics())

        } catch (e: java.lang.Exception) {
            Log.e(TAG,e.toString())
        }

        setupDependencyInjection()

        Config.setContext(this, Config.ApplicationType.APPLICATION_TYPE_HANDHELD)

        // Must come after setupDependencyInjection, because this call and the next go through the
        // injected presenter.
        resetPerRunVariables()
        getPreferences()
      MobileCore.setApplication(this)

        val insightsConfiguration = Insights.Configuration(5000L, 5000L)
        insights = registerInsights(
            this,
            clientSearch.applicationID.raw,
            clientSearch.apiKey.raw,
            indexRestaurantsConsumer.indexName.raw,
            insightsConfiguration
        )


        insights.loggingEnabled = true
        // One anonymous token per install, kept across starts, so each user's events stay apart.
        val install = getSharedPreferences("insights", Context.MODE_PRIVATE)
        val userToken = install.getString("user_token", null)
            ?: UUID.randomUUID().toString().also { install.edit().putString("user_token", it).apply() }
        insights.userToken = UserToken(userToken)
        // With a minimum batch size of one, a single queued event is enough to form a batch for
        // upload.
        insights.minBatchSize = 1


       }



    companion object {
        val TAG: String = "EvviLorApp"



        private var instance: EvviLorApp? = null

        /**
         * Assigned in onCreate; reading it before then throws, because it is lateinit.
         */
        lateinit var insights: Insights

        fun applicationContext(): Context = instance!!.applicationContext

        /**
         * Null until onCreate calls getPreferences on the instance.
         */
        var preferences: Preferences? = null

        // The getter form in which algoliafunction reads preferences.
        @JvmName("readPreferences") fun getPreferences() = preferences



        /**
         * Returns the string stored under name in the manifest's application meta-data, or an
         * empty string when the package lookup fails or there is no meta-data bundle.
         */
        fun getMetadata(context: Context, name: String): String {
            //Getting the api_key object for from Manifest.xml
            try {
                val packageManager = context.packageManager
                val ai = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val metaData = ai.metaData
                if (metaData != null) {
                    return metaData.getString(name)!!
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return ""
        }
    }
    /**
     * Records an "AppTerminate" state with the device key, then pauses the Adobe lifecycle.
     */
    override fun onTerminate() {
        super.onTerminate()
        val data: MutableMap<String, String> = HashMap<String, String>()
        data[AnalyticsKeys.deviceKey] = AnalyticsKeys.deviceOS
        data[AnalyticsKeys.screenName] = "AppTerminate"
        MobileCore.trackState("AppTerminate", data)

        MobileCore.lifecyclePause()
    }
}
