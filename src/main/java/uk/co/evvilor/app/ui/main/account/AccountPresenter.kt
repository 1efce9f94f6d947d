/*
 * Drives the account screen. start and refreshData feed customer data, either already stored or
 * freshly fetched, into refreshUi. refreshUi pushes names, the default membership's expiry and
 * number, and signed-in or signed-out state to the view. User actions either navigate, hide the
 * offer, switch the default membership or sign out, which clears preferences, the restaurant cache
 * and the web cache before going to the splash screen. Network work is registered through
 * addDisposable, and login state for analytics lives in shared AnalyticsKeys.Value fields sent
 * through MobileCore.
 */
package uk.co.evvilor.app.ui.main.account

import com.adobe.marketing.mobile.MobileCore

import java.util.Date

import retrofit2.HttpException

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.RestaurantsCache
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.dateToString
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class AccountPresenter(override var view: AccountContract.View,
                       private val schedulers: RxSchedulers,
                       private val webServiceLogin: DcgWebServiceLogin,
                       private val preferences: Preferences,
                       private val restaurantsCache: RestaurantsCache): AbstractPresenter<AccountContract.View, AccountContract.Presenter>(), AccountContract.Presenter {

    /**
     * Starts true, and only onHideOfferPressed clears it, so a new presenter instance shows the
     * offer again.
     */
    private var isOfferPresent: Boolean = true
    /**
     * Set from the first membership in sendEvenyLoginAnalytics; while it is empty, no login event
     * is sent.
     */
    var membershipNumber: String = ""

    companion object {
        /**
         * Shared across all instances and rewritten as a side effect whenever membershipList is
         * read.
         */
        var isMembershipExpired: Boolean = false
    }


    /**
     * Every error hides the loading indicator, but only an HTTP 403 also wipes stored data and the
     * web cache and reports a logout; other errors are only printed.
     */
    private fun onFailure(error: Throwable) {
        view.hideLoading()
        (error as? HttpException)?.let {
            if (it.code() == 403) {
                preferences.clear()
                view.clearWebCache()
                view.showLoggedOutError()
            }
        }
        error.printStackTrace()
    }

    /**
     * The customer is stored before refreshUi because refreshUi reads everything back from
     * preferences.
     */
    private fun onSuccess(customer: Customer) {
        view.hideLoading()
        preferences.storeCustomer(customer)
        refreshUi()
        view.setupView()
    }

    private fun refreshUi() {
        // When this helper returns true, the main activity is restarted, and the screen update
        // below still runs afterwards.
        if (commonfunction.storeDefaultMembershipNumber(preferences, preferences.defaultMembershup)) {
            view.restartMainActivity()
        }
        var currentCustomer = preferences.customer
        var membership = currentCustomer?.memberships
        // rr is the index of the default membership and stays 0 with no memberships, in which case
        // every read below is skipped and null is sent.
        var rr = if (membership?.isNotEmpty() == true) {
            commonfunction.getDefaultMembershipIndex(currentCustomer, preferences.defaultMembershup)
        } else {
            0
        }
        val expiryDate = if (membership?.isNotEmpty() == true) {
            (membership?.get(rr)?.expiryDate)?.dateToString("dd/MM/yyyy")
        } else {
            null
        }
        val membershipNumber = if (membership?.isNotEmpty() == true) {
            membership?.get(rr)?.number
        } else {
            null
        }
        view.setAccountDetails(currentCustomer?.firstName,
                currentCustomer?.lastName,
                currentCustomer?.email,
                expiryDate,
                membershipNumber)
        // A non-empty token counts as signed in. For example, with the offer still shown and a
        // dated default membership whose isActive is false, the flag is true; once the offer is
        // hidden it is always false.
        if (!preferences.usersToken.isNullOrEmpty()) {
            val isActive = (isOfferPresent && !(membership?.isNotEmpty() == true &&
                    membership?.get(rr)?.expiryDate != null &&
                    membership?.get(rr)?.isActive == true))
            view.showSignedIn(isActive)
        } else {
            view.showSignedOut()
        }
    }

    override fun start() {
        refreshUi()
    }

    override val defaultMembership: String
        get() = preferences.defaultMembershup

    override val membershipList: ArrayList<Membership>
        get() {
            val membershipList = ArrayList<Membership>()

            val customer = preferences.customer

            // Walks the memberships in order and adds each one not expired as of today with the
            // time removed, while expired entries after the first are skipped. For example, valid,
            // expired, valid yields the two valid ones, and expired, valid yields only the first.
            if (customer?.memberships?.isNotEmpty() == true) {
                for (i in 0 until (customer?.memberships?.size ?: 0)) {
                    // Each membership reached here needs a non-null expiryDate, or the !! throws.
                    if ((customer!!.memberships?.get(i)!!.expiryDate)!! >= commonfunction.removeTimefromDate(Date())) {
                        membershipList.add(customer!!.memberships?.get(i)!!)
                        isMembershipExpired = false
                    } else {
                        // An expired first membership is the only one listed
                        if (i == 0) {
                            // The expired flag is raised only when that first membership has a
                            // non-empty number.
                            isMembershipExpired = customer!!.memberships?.get(i)!!.number.isNotEmpty()
                            membershipList.add(customer!!.memberships?.get(i)!!)
                            break
                        }
                    }
                }
            }

            return membershipList
        }

    override fun onApplyOfferPressed() {
        view.navigateTo(Navigator.Destination.BUY_MEMBERSHIP)
    }

    override fun onHideOfferPressed() {
        isOfferPresent = false
        // Re-rendering makes showSignedIn receive false from now on.
        refreshUi()
    }

    override fun onJoinNowPressed() {
        view.navigateTo(Navigator.Destination.MEMBERSHIP_VIEW)
    }

    override fun onLoginPressed() {
        view.navigateTo(Navigator.Destination.LOGIN_VIEW)
    }

    override fun onSignOutPressed() {
        preferences.clear()
        // Preferences are cleared at once, but navigation to the splash screen waits until the
        // restaurant cache clear completes.
        addDisposable {
            restaurantsCache.clear()
                    .applyUiSchedulers(schedulers)
                    .subscribe { view.navigateTo(Navigator.Destination.SPLASH_VIEW) }
        }

        FirebaseFunctions.getFirebaseInstanceID(preferences, commonfunction.userEmailAddress())

        view.clearWebCache()
        var eventData: HashMap<String, Any> = HashMap<String, Any>()
        // Resets the shared analytics login state before the logout action is tracked.
        AnalyticsKeys.Value.loggedInStatus = AnalyticsKeys.loginStateLogggedout
        AnalyticsKeys.Value.userId = ""
        MobileCore.trackAction(AnalyticsKeys.eventLogoutKey, mapOf<String, String>(AnalyticsKeys.eventLogoutKey to AnalyticsKeys.trueAndYes))

    }

    override fun refreshData() {
        // Fetches only when a token exists and the connectivity check passes; otherwise nothing
        // happens, not even the loading indicator.
        if (!preferences.usersToken.isNullOrEmpty() && commonfunction.InternetCheck()) {
            view.showLoading()
            addDisposable {
                webServiceLogin
                        .getCustomer()
                        .applyUiSchedulers(schedulers)
                        .subscribe(this::onSuccess, this::onFailure)
            }
        }
    }

    /**
     * Looks only at the first membership, not the default one; benefitsAccess on it marks the
     * signup type as plus.
     */
    override fun sendEvenyLoginAnalytics() {
        var customer = preferences.customer
        if (customer?.memberships?.isNotEmpty() == true) {
            membershipNumber = customer!!.memberships!![0].number
            if(customer?.memberships?.get(0)?.benefitsAccess == true) {
                AnalyticsKeys.Value.signupType = "plus"
            }
        }
        if (membershipNumber.isNotEmpty()) {
            AnalyticsKeys.Value.userId = membershipNumber
            AnalyticsKeys.Value.loggedInStatus = AnalyticsKeys.loginStateLogggedin
            MobileCore.trackAction(AnalyticsKeys.eventLoginKey, mapOf<String, String>(AnalyticsKeys.eventLoginKey to AnalyticsKeys.trueAndYes))
        }

    }

    override fun setDefaultMembership(membershipNumber: String) {
        preferences?.setDefaultMembershup(membershipNumber, preferences.customer)
        FirebaseFunctions.getFirebaseInstanceID(preferences, commonfunction.userEmailAddress())

        // Restarts only if the stored default now equals the requested number, that is, the write
        // took effect.
        if (preferences.defaultMembershup.equals(membershipNumber)) {
            view.restartMainActivity()
        }
    }

}
