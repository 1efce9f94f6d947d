/*
 * Drives the Plus screen from stored session data: refreshUi reads the customer, memberships and
 * user token from preferences and shows a loading, signed-out or signed-in state. The signed-in
 * state carries a benefits page address only when the default membership qualifies. Button presses
 * become navigation keys for the view, and WebView progress switches the loading indicator. start
 * runs refreshUi once, while autoRefresh separately subscribes to connectivity changes and tells
 * the view whenever a connection becomes CONNECTED.
 */
package uk.co.evvilor.app.ui.main.plus

import android.content.Context
import android.graphics.Bitmap
import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import java.util.Date
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class PlusPresenter(override var view: PlusContract.View,
                    private val preferences: Preferences,
                    internal val schedulers: RxSchedulers) :
        AbstractPresenter<PlusContract.View, PlusContract.Presenter>(),
        PlusContract.Presenter {

    override fun getPartnerLogo(): Bitmap? = preferences.getpartnetlogo()

    /**
     * Only exactly 100 hides the indicator; every other value, such as 99 or any out-of-range
     * number, shows it again.
     */
    override fun handlePageLoading(progress: Int) {

        if (progress == 100) {
            view.hideLoading()
        }else {
            view.showLoading()
        }
    }

    override fun onActivateCardPressed() {
        view.navigateTo("ADD_CARD_VIEW")
    }

    override fun onBuyCardPressed() {
        view.navigateTo("BUY_MEMBERSHIP")
    }

    override fun onJoinPressed() {
        view.navigateTo("MEMBERSHIP_VIEW")
    }

    override fun onLoginPressed() {
        view.navigateTo("LOGIN_VIEW")
    }

    override fun refreshUi() {

        val session = preferences.customer
        val membership = session?.memberships
        val userToken = preferences.usersToken

        // When the check fails, only loading is shown, so the view gets neither the signed-in nor
        // the signed-out state until a later refresh.
        if (!commonfunction.InternetCheck()) {
            view.showLoading()
        } else {
            // A null or empty token counts as signed out; any other token signs in, even if
            // getPlusUrl returns null.
            if (userToken == null || userToken.isEmpty()) {
                view.showSignedOut()
            } else {
                view.showSignedIn(getPlusUrl(session, membership, userToken))
            }
        }
    }

    // The benefits page is only offered while the default membership is active and not expired.
    private fun getPlusUrl(session: Customer?, membership: ArrayList<Membership>?, userToken: String?): String? {
        var url: String? = null


        // Index 0 is kept when there are no memberships; the next block then skips the lookup
        // entirely.
        var defaultIndex = 0

        if (membership != null && membership.isNotEmpty()) {

            defaultIndex = commonfunction.getDefaultMembershipIndex(session, preferences.defaultMembershup)
        }

        if(membership != null && membership.isNotEmpty()){
            if (membership[defaultIndex].expiryDate != null && membership[defaultIndex].isActive) {
                val currentDate = commonfunction.removeTimefromDate(Date())
                val expiryDate = membership[defaultIndex].expiryDate

                // The comparison is inclusive: an expiry equal to the time-stripped current date
                // still produces the address.
                if (expiryDate!! >= currentDate) {
                   url = "https://benefits.example/benefits.php?webview=true&userToken=" + userToken
                }
            }
        }
        return url

    }

    override fun start() {
        refreshUi()
    }

    /**
     * Other states, such as DISCONNECTED, are ignored rather than reported to the view.
     */
    internal fun onSuccess(connectivity: Connectivity) {
        if (connectivity.state() == NetworkInfo.State.CONNECTED) {
            view.onConnectionEstablished()
        }
    }

    /**
     * After an error the stream terminates and is only printed, so no further connectivity changes
     * arrive until autoRefresh is called again.
     */
    override fun autoRefresh(appContext : Context?) {
        addDisposable {
            ReactiveNetwork.observeNetworkConnectivity(appContext)
                    .applyUiSchedulers(schedulers)
                    .subscribe(
                            { connectivity -> onSuccess(connectivity) },
                            { it.printStackTrace() }
                    )
        }
    }

}
