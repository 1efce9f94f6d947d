/*
 * Backs the WebView screen with data from Preferences and a customer fetch. handlePageLoading maps
 * WebView progress to the loading bar, and updateMembership fetches the customer, storing it on
 * success and storing the default membership number on both success and failure.
 */
package uk.co.evvilor.app.ui.webview

import android.graphics.Bitmap
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class WebViewPresenter(
    override var view : WebViewContract.View,
    private val  preferences: Preferences,
    private val  webServiceLogin: DcgWebServiceLogin,
    private val schedulers: RxSchedulers
) : AbstractPresenter<WebViewContract.View, WebViewContract.Presenter>(), WebViewContract.Presenter{

    override fun start() {

    }

    override fun getDefaultMembership(): String {
        return preferences.defaultMembershup
    }
    override fun getPartnerLogo(): Bitmap? {
        return preferences.getpartnetlogo()
    }
    override fun handlePageLoading(progress :Int) : Unit {
        // Only progress 100 hides the bar; every lower value, including 0, shows it.
        if (progress == 100) {
            view.hideLoading()
        } else {
            view.showLoading()
        }
    }

    override fun updateMembership() {
        // The subscription is registered through addDisposable, and its callbacks run on the
        // schedulers set by applyUiSchedulers.
        addDisposable {
            webServiceLogin.getCustomer().applyUiSchedulers(
                schedulers
            ).subscribe(
                this::onSuccess,
                this::onFailure
            )
        }
        // Called right after subscribing, without waiting for the customer result.
        commonfunction.getMembershipPermission(preferences)
    }

    private fun onFailure(throwable: Throwable) {
        // On failure no customer is stored, but the membership number is still saved as on
        // success.
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.defaultMembership)
    }

    private fun onSuccess(customer: Customer) {
        preferences.storeCustomer(customer)
        commonfunction.storeDefaultMembershipNumber(preferences, preferences.defaultMembership)
    }


}
