package uk.co.evvilor.app.ui.welcome

import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.AbstractPresenter

/**
 *
 * This handles where the welcome page should be sent next depending upon if the user has skipped or turned on location
 *
 * @property view WelcomeLocationContract.View
 * @property preferences Preferences
 *
 * @see WelcomeLocationContract.View
 * @see Preferences
 */
class WelcomeLocationPresenter(override var view: WelcomeLocationContract.View,
                               val preferences: Preferences) : AbstractPresenter<WelcomeLocationContract.View,
    WelcomeLocationContract.Presenter>(), WelcomeLocationContract.Presenter {

    override fun start() {
        reinit()
    }

    /**
     *
     * Where the navigation for this page should be handled.
     * we set that the user has skipped the welcome page and then navigate to the login screen
     *
     * @see Preferences.setWelcomeScreenSkipped
     * @see WelcomeLocationContract.View.navigateTo
     */
    private fun navigateFurther(){
        // The flag is stored before navigating, so every later start or reinit sends the user
        // straight on to login.
        preferences.setWelcomeScreenSkipped()
        view.navigateTo("LOGIN_VIEW")
    }

    override fun onSkipPressed() {
        navigateFurther()
    }

    /**
     *
     * Triggered from the layout, builds the location permission request. If the user says ok
     * then the user can continue
     *
     * @see Location
     * @see navigateFurther
     */
    override fun onTurnOnLocationPressed() {
        val currentLocation = view.getLocation()
        // With no location nothing is requested and the user stays on this page.
        currentLocation?.buildLocationPermissionRequest {
            // permission granted, continue to login screen
            navigateFurther()
        }
    }

    /**
     *
     * This checks to see if the welcome page was skipped before, or if the permissions for the
     * location have been granted. If either are true, then the page should continue to the login
     *
     * @see Preferences.wasWelcomeScreenSkipped
     * @see Location
     * @see navigateFurther
     */
    override fun reinit() {
        val currentLocation = view.getLocation()
        // && binds tighter than ||, so a stored skip navigates even when view.location is null;
        // the permission check runs only when a location exists.
        if(preferences.wasWelcomeScreenSkipped() || currentLocation != null && currentLocation.hasLocationPermissionAndReceiverEnabled()){
            navigateFurther()
        }
    }
}
