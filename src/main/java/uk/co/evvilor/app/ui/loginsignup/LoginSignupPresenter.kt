/*
 * Decides where the login and sign-up hub goes when it starts. A saved non-empty user token sends
 * the view to APP_HOME, after a launch event is fired to the event service when a customer ID
 * exists. Otherwise a pending deep link's screen name is mapped to one of the hub's route keys.
 * Each start also writes the preferences and the appLaunchEventSend flag into the shared
 * commonfunction state.
 */
package uk.co.evvilor.app.ui.loginsignup

import timber.log.Timber
import uk.co.evvilor.app.deeplink.DeepLinkFunction
import uk.co.evvilor.app.deeplink.DeepLinkKey
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.event.Event
import uk.co.evvilor.app.model.event.EventData
import uk.co.evvilor.app.network.DcgEventService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class LoginSignupPresenter(
        override var view: LoginSignupContract.View,
        private val preferences: Preferences,
        private val schedulers: RxSchedulers,
        private val dcgEventService: DcgEventService) : AbstractPresenter<LoginSignupContract.View, LoginSignupContract.Presenter>(),
        LoginSignupContract.Presenter {

    /**
     * Read once at construction: a null or empty token counts as logged out, and later token
     * changes are not seen by this instance.
     */
    private val loggedIn: Boolean = preferences.usersToken?.isNotEmpty() ?: false

    override fun getAppConfiguration(): AppHomeConfiguration? {
        return preferences.homeConfiguration
    }

    override val isUserLoggedIn: Boolean
        get() = loggedIn

    override fun start() {
        // Assigned before any branch, so commonfunction holds these preferences whichever path
        // runs.
        commonfunction.preferences = preferences
        when {
            loggedIn -> {
                when{
                    commonfunction.getCustomerID(preferences).isNullOrEmpty() -> {
                        // With a null or empty customer ID the flag stays false and no event is
                        // sent; the navigation below still happens.
                        commonfunction.appLaunchEventSend =  false

                    }
                    else -> {
                        commonfunction.appLaunchEventSend =  true

                        sendEvent(commonfunction.getCustomerID(preferences))
                    }
                }
                view.navigateTo("APP_HOME")
            }
            else -> {

                commonfunction.appLaunchEventSend =  true
                if(DeepLinkFunction.getDeepLinkData() != null)
                {
                    var  viewdestination : String = ""

                    when {
                        // Example: a link whose screenName equals DeepLinkKey.signup's string maps
                        // to SIGN_UP_VIEW; any other name leaves viewdestination empty.
                        DeepLinkFunction.getDeepLinkData()!!.screenName == DeepLinkKey.login.toString() -> viewdestination = "LOGIN_VIEW"
                        DeepLinkFunction.getDeepLinkData()!!.screenName == DeepLinkKey.activatecard.toString() -> viewdestination = "MEMBERSHIP_VIEW"
                        DeepLinkFunction.getDeepLinkData()!!.screenName == DeepLinkKey.forgetpassword.toString() -> viewdestination = "FORGOTTEN_PSW"
                        DeepLinkFunction.getDeepLinkData()!!.screenName == DeepLinkKey.signup.toString() -> viewdestination = "SIGN_UP_VIEW"
                    }

                    if(viewdestination == "")
                    {
                        // An unmatched link is not cleared, so it is still there on a later start.
                        return
                    }
                    else
                    {
                        view.navigateTo(viewdestination)
                        // Cleared after routing so the same link does not route again on the next
                        // start.
                        DeepLinkFunction.setDeepLinkData(null)
                    }

                }

            }
        }
    }
    private fun onEventSuccess() {
        Timber.d(" App Launch Event API call Success")
    }

    private fun onEventFail(throwable: Throwable) {
        Timber.d(" App Launch Event API call Fail ${throwable.message}")
    }

    /**
     * Sends the app launch event for the given membership reference
     */

    private fun sendEvent(membershipReference: String)
    {
         val event = Event(event = "CUSTOMER_APP_LAUNCH",data =
         EventData(objectId = membershipReference))
        Timber.d(" App Launch Event API call start with $event")
        // The subscription goes through addDisposable with the UI schedulers applied. Success and
        // failure are only logged; nothing is retried or shown to the user.
        addDisposable { dcgEventService.sendEvent(event).applyUiSchedulers(schedulers).subscribe(
                { onEventSuccess() },
                { onEventFail(it) }) }
    }
}
