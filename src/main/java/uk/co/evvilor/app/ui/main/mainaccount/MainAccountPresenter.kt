/*
 * Answers the account fragment's queries from stored preferences and turns its two button presses
 * into navigation keys that the fragment's navigateTo maps to screens.
 */
package uk.co.evvilor.app.ui.main.mainaccount

import android.graphics.Bitmap
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter

class MainAccountPresenter(override var view: MainAccountContract.View,
                           private val preferences: Preferences)
    : AbstractPresenter<MainAccountContract.View, MainAccountContract.Presenter>(), MainAccountContract.Presenter {
    /**
     * Returns an empty string when no customer or first name is stored.
     */
    override fun getCustomerName(): String =
            preferences.customer?.firstName ?: ""

    override fun getPartnerLogo(): Bitmap? {
        return preferences.getpartnetlogo()
    }

    override fun isUserLoggedIn(): Boolean{
        // The user counts as logged in only when the stored token is neither null nor empty.
        return !preferences.usersToken.isNullOrEmpty()
    }

    override fun start() {
    }

    override fun onJoinNowPressed() {
        view.navigateTo("BUY_MEMBERSHIP")
    }

    override fun onLoginPressed() {
        view.navigateTo("LOGIN_VIEW")
    }

}
