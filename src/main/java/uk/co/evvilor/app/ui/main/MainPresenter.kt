/*
 * Drives the main screen. start records the default membership and registers the Firebase
 * instance, and useCard gates the card screen on login and membership validity. handleOfflinePopup
 * shows or hides the offline popup from connectivity events. Membership data is read from
 * Preferences on each call rather than kept in the presenter.
 */
package uk.co.evvilor.app.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.net.NetworkInfo

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

import java.util.Date

import uk.co.evvilor.app.algolia.Permissions
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class MainPresenter(

        override var view: MainContract.View,
        internal val schedulers: RxSchedulers,
        private val preferences: Preferences

) : AbstractPresenter<MainContract.View, MainContract.Presenter>(), MainContract.Presenter {

    override fun start() {
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.defaultMembershup)
        getFirebaseinstance()
    }

    /**
     * Needs a stored token, then the default membership found by index. An index outside the list
     * gives null through getOrNull and leads to the invalid card popup, as does an inactive card
     * or an expiry earlier than the value removeTimefromDate returns for now. For example, a card
     * expiring on that same value passes, because the comparison is >=.
     */
    override fun useCard() {
        if (preferences.usersToken != null) {
            val customer = preferences.customer
            val membercard = customer?.memberships?.getOrNull(commonfunction.getDefaultMembershipIndex(customer, preferences.defaultMembershup))
            if (membercard != null && membercard.isActive &&
                    membercard.expiryDate!! >= commonfunction.removeTimefromDate(Date())) {
                view.navigateTo("USE_CARD_VIEW")
            } else view.showInvalidCardPopup()
        } else view.showNotLoggedInPopup()
    }

    /**
     * Only CONNECTED and DISCONNECTED change the popup; other states such as CONNECTING, or a null
     * state, leave it as it is.
     */
    internal fun onSuccess(connectivity: Connectivity) {
        val state: NetworkInfo.State? = connectivity.state()
        when (state) {
            NetworkInfo.State.CONNECTED -> {
                view.hideOfflinePopup()
            }
            NetworkInfo.State.DISCONNECTED -> {
                view.showOfflinePopup()
            }
            else -> {}
        }
    }

    override fun handleOfflinePopup(appContext: Context) {
        // Each call adds a new subscription; errors are only printed and leave the popup
        // unchanged.
        addDisposable {
            ReactiveNetwork.observeNetworkConnectivity(appContext)
                    .applyUiSchedulers(schedulers)
                    .subscribe(
                            { onSuccess(it) },
                            { it.printStackTrace() }
                    )
        }
    }

    /**
     * True only when a location object exists and its hasLocationPermissionAndReceiverEnabled
     * check fails; a null location gives false.
     */
    override fun displayLocationEnabled(): Boolean {
        if (view.location != null) {
            if (!view.location!!.hasLocationPermissionAndReceiverEnabled()) {
                return true
            } else {
                return false
            }

        } else {
            return false
        }
    }

    fun getFirebaseinstance() {
        FirebaseFunctions.getFirebaseInstanceID(preferences, commonfunction.userEmailAddress())
    }

    /**
     * This property and permission both re-read preferences on each access.
     */
    override val partnerLogo: Bitmap?
        get() = preferences.getpartnetlogo()


    override val permission: Permissions
        get() = commonfunction.getMembershipPermission(preferences)
    }
