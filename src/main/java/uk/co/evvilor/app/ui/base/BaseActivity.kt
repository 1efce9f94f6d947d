/*
 * An abstract base for the app's activities: it supplies the layout, location access, screen
 * analytics and a shared set of error dialogs. In onCreate it reads the previous screen from the
 * intent, sets the layout from getLayoutResId, builds the location callback, request and settings
 * request in that order, then hands over to setupViews. Each onResume sends a screen-state event
 * built from the screen fields and AnalyticsKeys.Value, and each onPause stores this screen's name
 * there so that the next activity reports it as the previous screen. getLastLocation and
 * buildLocationPermissionRequest rely on the location objects built in onCreate, so they work only
 * after it has run.
 */
package uk.co.evvilor.app.ui.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.adobe.marketing.mobile.MobileCore
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.util.HashMap
import timber.log.Timber
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.HideStatusBar
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.appbase.AppBaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.util.commonfunction

abstract class BaseActivity : AppBaseActivity(), BaseFragment.Callback, Location,
    HideStatusBar, Navigator {

    /**
     * Assigned in onCreate; calling getLastLocation or onDestroy before that throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private var mSettingsClient: SettingsClient? = null

    var mLocationRequest: LocationRequest? = null

    var mLocationCallback: LocationCallback? = null

    private var mLocationSettingsRequest: LocationSettingsRequest? = null

    /**
     * Compared with AnalyticsKeys.splashScreen in onCreate and onResume to skip that screen, and
     * sent as both the screen name and the URL path in analytics.
     */
    var screenName = ""

    private var previousScreen = ""

    protected var screenTitle = ""

    protected var screenState = ""

    // The call forms the screens use to set the three values above; their JVM names differ from
    // the properties' own setters so that both forms stand.
    @JvmName("assignScreenName") fun setScreenName(name: String) { screenName = name }
    @JvmName("assignScreenTitle") fun setScreenTitle(title: String) { screenTitle = title }
    @JvmName("assignScreenState") fun setScreenState(state: String) { screenState = state }

    /**
     * One map is reused on every resume; each tracked key is overwritten, so values from an
     * earlier resume do not pile up.
     */
    protected val contextData = HashMap<String, String>()

    /**
     * When a subclass sets this to false, onResume sends no screen-state event.
     */
    protected var sendData = true

    /**
     * Updates are asked for every 1000 ms, and the derived fastest interval below is 1000 / 2 =
     * 500 ms.
     */
    val updateIntervalInMilliseconds: Long = 1000

    val fastestUpdateIntervalInMilliseconds = updateIntervalInMilliseconds / 2

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * Sets up the layout and location objects, then calls setupViews last, so subclasses can use
     * the content view and location fields there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try{
            // The check sees screenName as it stands when onCreate runs; a value that setupViews
            // assigns later is not yet set here.
            if (this.screenName != AnalyticsKeys.splashScreen) {
                // getStringExtra returns null when the extra is missing, and Kotlin's toString on
                // a null String gives the text "null", so previousScreen then holds "null"; any
                // exception here is swallowed.
                previousScreen = intent.getStringExtra(AnalyticsKeys.activityName).toString()
            }
        }catch (ex:Exception){}

        setContentView(getLayoutResId())

        mSettingsClient = LocationServices.getSettingsClient(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // createLocationRequest must run before buildLocationSettingsRequest, or the settings
        // request is built without a location request.
        createLocationCallback()
        createLocationRequest()
        buildLocationSettingsRequest()

        setupViews()
    }

    /**
     * Method to setup views of the activity when initially created
     */
    protected abstract fun setupViews()

    /**
     * Method to release all views in the activity and release
     * all resources
     */
    protected abstract fun releaseViews()

    /**
     * Subclass views are released first; then updates started by getLastLocation are stopped
     * through the same callback object.
     */
    override fun onDestroy() {
        releaseViews()
        mLocationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        super.onDestroy()

    }

    /**
     * The settings request is checked in getLastLocation to learn whether the device's settings
     * can meet mLocationRequest.
     */
    private fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        if (mLocationRequest != null) {
            builder.addLocationRequest(mLocationRequest!!)
        }
        mLocationSettingsRequest = builder.build()
    }

    private fun createLocationCallback() {
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // Logs each update at the wtf level; updates reach only this log and are not
                // passed to getLastLocation's caller.
                Log.wtf("Location", locationResult.getLastLocation().toString())
            }
        }
    }

    /**
     * High accuracy with a 1000 ms interval and a 500 ms fastest interval.
     */
    private fun createLocationRequest() {
        // Create the location request and set the parameters
        mLocationRequest = LocationRequest()

        mLocationRequest!!.setInterval(updateIntervalInMilliseconds)
        mLocationRequest!!.setFastestInterval(fastestUpdateIntervalInMilliseconds)
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Method to hide status bar from screen
     */
    override fun onHideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar, and the layout flags let content draw beneath the
        // area it frees.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onPause() {
        // Runs when another activity comes to the front, before that activity's onResume, so it
        // reads this name as its previous screen.
        AnalyticsKeys.Value.previousScreen = this.screenName
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The splash screen and activities with sendData cleared send nothing.
        if (this.screenName != AnalyticsKeys.splashScreen && sendData) {
            this.contextData[AnalyticsKeys.screenName] = this.screenName
            this.contextData[AnalyticsKeys.membershipKey] = AnalyticsKeys.Value.userId
            this.contextData[AnalyticsKeys.appSignupTypeKey] = AnalyticsKeys.Value.signupType
            // The same siteSection value fills the category, section, page type, page category and
            // menu item keys.
            this.contextData[AnalyticsKeys.siteCategoryKey] = AnalyticsKeys.Value.siteSection
            this.contextData[AnalyticsKeys.siteSectionKey] = AnalyticsKeys.Value.siteSection
            this.contextData[AnalyticsKeys.sitePageTypeKey] = AnalyticsKeys.Value.siteSection
            this.contextData[AnalyticsKeys.sitePageCategoryKey] = AnalyticsKeys.Value.siteSection
            this.contextData[AnalyticsKeys.menuItemKey] = AnalyticsKeys.Value.siteSection
            this.contextData[AnalyticsKeys.screenTitle] = screenTitle
            this.contextData[AnalyticsKeys.loggedInStatusKey] = AnalyticsKeys.Value.loggedInStatus
            this.contextData[AnalyticsKeys.urlPathKey] = this.screenName
            // Set by the last activity that paused, not by this activity's own previousScreen
            // field.
            this.contextData[AnalyticsKeys.previousScreen] = AnalyticsKeys.Value.previousScreen
            this.contextData[AnalyticsKeys.previousUrlPathKey] = AnalyticsKeys.Value.previousScreen

            // trackState sends screenName as the state name together with every context entry
            // collected above.
            MobileCore.trackState(screenName, this.contextData)

        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    @SuppressLint("MissingPermission")
    override fun getLastLocation(onRetrieved: (android.location.Location?) -> Unit) {
        // A SecurityException from the location client is caught below and reported as a null
        // location.
        try {
            if (hasLocationPermissionAndReceiverEnabled()) {
                val activity = this
                // onRetrieved is called at once with the last known location, which may be null.
                fusedLocationClient.lastLocation.addOnSuccessListener {

                    // Get last known received location. In some rare situations this
                    // can be null.
                    onRetrieved(it)

                    // A non-null fix marks location as enabled and ends the call; only a null fix
                    // goes on to the settings check.
                    if (it != null) {
                        commonfunction.setLocationEnabled(true)
                    } else {
                        // Begin by checking if the device has the necessary location settings.
                        if (mLocationSettingsRequest != null) {
                            // On success, continuous updates start on the current thread's looper
                            // and onRetrieved is called again with the same null value, so the
                            // caller can get null twice.
                            mSettingsClient!!.checkLocationSettings(mLocationSettingsRequest!!)
                                .addOnSuccessListener(
                                    this,
                                    OnSuccessListener<LocationSettingsResponse> { response ->
                                        packageManager.checkPermission(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            packageName
                                        )
                                        if (mLocationRequest != null && mLocationCallback != null) {
                                            fusedLocationClient!!.requestLocationUpdates(
                                                mLocationRequest!!,
                                                mLocationCallback!!,
                                                Looper.myLooper()
                                            )
                                        }
                                        commonfunction.setLocationEnabled(true)
                                        onRetrieved(it)
                                    })
                                .addOnFailureListener(this, OnFailureListener { e ->
                                    when ((e as ApiException).statusCode) {
                                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                            try {
                                                // Show the dialog by calling startResolutionForResult().
                                                val rae = e as ResolvableApiException

                                                // Starts the system dialog that lets the user change
                                                // the settings; its result arrives under request
                                                // code 1.
                                                rae.startResolutionForResult(
                                                    activity,
                                                    1
                                                )
                                            } catch (sie: IntentSender.SendIntentException) {
                                                Timber.d("PendingIntent unable to execute request.")
                                            }

                                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                            Timber.d("Location settings are inadequate, and cannot be fixed here. Fix in Settings.")
                                        }
                                    }
                                    // After any failure, location is still marked enabled and the
                                    // caller gets the null value a second time.
                                    commonfunction.setLocationEnabled(true)
                                    onRetrieved(it)
                                })
                        }
                    }
                }
            } else {
                // Without fine-location permission or a working location receiver, the caller gets
                // null and no location call is made.
                onRetrieved(null)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            onRetrieved(null)
        }
    }

    /**
     * Returns "latitude,longitude", for example 10.5 and -3.25 give "10.5,-3.25"; a null location
     * gives null.
     */
    override fun toLocationString(lastLocation: android.location.Location?): String? = if (lastLocation != null) "${lastLocation.latitude},${lastLocation.longitude}" else null

    /**
     * The first action opens the login screen as a modal and passes this screen's name; the second
     * recreates this activity.
     */
    fun showLoggedOutError() {
        val title = getString(R.string.logged_out_dialog_title)
        val message = getString(R.string.logged_out_dialog_message)
        DialogFactory.showMessage(this, title, message, {
            LoginActivity.startAsModal(
                screenName,
                this,
                false
            )
        }, {
            recreate()
        }, getString(R.string.logged_out_dialog_login_bth),
        getString(R.string.logged_out_dialog_cancel_btn))
    }

    /**
     * Method to open the Device's location settings for location receiver configuration
     */
    private fun openLocationSettings() {
        val requestPermissionIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivity(requestPermissionIntent)
    }

    /**
     * Method should be called once location permissions are granted.
     * This will check then if location receiver is enabled on Device and
     * will invoke callback only if everything is enabled.
     */
    private fun onLocationPermissionsGranted(onGranted: () -> Unit) {
        // When the receiver is off, onGranted is not called at all; the dialog's first button
        // opens the location settings and the second does nothing.
        if (!locationReceiverEnabled()) {
            DialogFactory.showMessage(this,
                getString(R.string.location_receiver_turned_off_title),
                getString(R.string.location_receiver_turned_off_message),
                { openLocationSettings() },
                { },
                getString(R.string.settings),
                getString(R.string.ok))
        } else {
            onGranted.invoke()
        }
    }

    /**
     * Method to show an error to the User
     * @param title will be the title of the Dialog
     * @param message will be the message to show
     */
    private fun showError(title: String, message: String) {
        DialogFactory.showMessage(this, title, message)
    }

    /**
     * Builds a permission request for location.
     * @param onGranted invoked when location permission has been
     * granted by the User and location receiver is enabled.
     */
    override fun buildLocationPermissionRequest(onGranted: () -> Unit) {
        // Local to this call, so the rationale dialog shows at most once for each request built
        // here.
        var rationaleShown = false
        val permissionRequest =
            permissionsBuilder(Manifest.permission.ACCESS_FINE_LOCATION).build()
        // The "Enabled" action is tracked as soon as permission is granted, even when the receiver
        // check then stops onGranted.
        permissionRequest.acceptedListener {
            onLocationPermissionsGranted(onGranted)
            val trackData: Map<String, String> = mapOf(AnalyticsKeys.locErrorDescKey to "Enabled")
            MobileCore.trackAction(AnalyticsKeys.locErrorDescKey, trackData)
        }

        permissionRequest.deniedListener {
            val trackData: Map<String, String> = mapOf(AnalyticsKeys.locErrorDescKey to "Disabled")
            MobileCore.trackAction(AnalyticsKeys.locErrorDescKey, trackData)
        }

        // A permanent denial shows an information dialog and tracks "Permanent Disabled";
        // onGranted is not called.
        permissionRequest.permanentlyDeniedListener {
            val title = getString(R.string.location_permission_rejected_permanently_title)
            val message = getString(R.string.location_permission_rejected_permanently_message)
            DialogFactory.showMessage(this, title, message, { })
            val trackData: Map<String, String> = mapOf(AnalyticsKeys.locErrorDescKey to "Permanent Disabled")
            MobileCore.trackAction(AnalyticsKeys.locErrorDescKey, trackData)
        }

        // Using the nonce from the dialog's first button goes on with the request; the second
        // button leaves the request stopped.
        permissionRequest.rationaleListener { permissions, nonce ->
            if (!rationaleShown) {
                rationaleShown =
                    true  // We are using this to prevent showing this dialog twice
                val title = getString(R.string.location_permission_rationale_title)
                val message = getString(R.string.location_permission_rationale_message)
                DialogFactory.showMessage(this, title, message, {
                    nonce.use()
                }, {})
            }
        }
        // Sent only after all four listeners are attached, so every outcome has a handler.
        permissionRequest.send()
    }

    override fun hasLocationPermissionAndReceiverEnabled(): Boolean {
        // Both the fine-location permission and an enabled location receiver are needed; coarse
        // permission alone gives false.
        return (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && locationReceiverEnabled()
    }

    /**
     * Method to check that the LocationReceiver is enabled on the Device
     * @return `true` if the LocationReceiver is enabled or `false` if it is not
     */
    private fun locationReceiverEnabled(): Boolean {
        val locationManager = this.getSystemService(LOCATION_SERVICE) as LocationManager

        val bestProvider = locationManager.getBestProvider(Criteria(), true)

        // From API 28 the system-wide location switch decides; below that the best enabled
        // provider found through an empty Criteria must exist, be non-empty, not be the passive
        // provider and be enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            return locationManager.isLocationEnabled
        } else {
            return bestProvider != null && bestProvider.length > 0 && LocationManager.PASSIVE_PROVIDER != bestProvider && locationManager.isProviderEnabled(
                bestProvider
            )
        }
    }

    /**
     * Sends a fixed title and message through showError, which shows a dialog with no callbacks.
     */
    fun showInvalidLoginDetailsError() {
        val title = getString(R.string.your_login_details_cannot_be_recognised)
        val message = getString(R.string.please_try_again_or_click_here)
        showError(title, message)
    }

    /**
     * The caller supplies both texts, which are shown as they are.
     */
    fun showUserExistsError(title: String, body: String) {
        showError(title, body)
    }

    fun showGeneralNetworkError() {
        val title = getString(R.string.error_title_general_network)
        val message = getString(R.string.error_message_try_again_later)
        showError(title, message)
    }

    fun showNoConnectionError() {
        val title = getString(R.string.error_title_no_connection)
        val message = getString(R.string.error_message_no_connection)
        showError(title, message)
    }

    /**
     * The minute text is formatted into the lock message, and the dialog has an empty title.
     */
    fun showAccountLocked(minute: String) {
        val message = getString(R.string.account_temporaryly_locked, minute)
        showError("", message)
    }

    /**
     * Shows only a message, with an empty title.
     */
    fun showTemporaryIssue() {
        val message = getString(R.string.temporary_issue)
        showError("", message)
    }

    fun showInvalidLoginDetails() {
        val message = getString(R.string.deatils_not_recognised)
        showError("", message)
    }

    /**
     * Shares its message with showGeneralNetworkError; only the title is different.
     */
    fun showServerError() {
        val title = getString(R.string.error_title_server)
        val message = getString(R.string.error_message_try_again_later)
        showError(title, message)
    }

    fun showTimeoutError() {
        val title = getString(R.string.error_title_timeout)
        val message = getString(R.string.please_come_back_soon)
        showError(title, message)
    }

    /**
     * Calls DialogFactory directly, with a title and a message and no callbacks.
     */
    fun showInvalidMembershipError() {
        DialogFactory.showMessage(this,
            getString(R.string.invalid_membership_title),
            getString(R.string.invalid_membership_message)
        )
    }

    /**
     * Uses the membership string as the title and the card message as the body.
     */
    fun showInvalidCardMessage() {
        DialogFactory.showMessage(this,
            getString(R.string.membership), getString(R.string.Can_not_find_card_details))
    }
}
