/*
 * Pairs the main screen's view with its presenter. The presenter decides on card use, offline
 * state and location prompts. The view responds by navigating or by showing and hiding popups.
 */
package uk.co.evvilor.app.ui.main

import android.content.Context
import android.graphics.Bitmap

import uk.co.evvilor.app.algolia.Permissions
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface MainContract {

    interface View : BaseView<Presenter> {
        fun navigateTo(view: String)
        val location: Location?
        fun showOfflinePopup()
        fun hideOfflinePopup()
        fun showInvalidCardPopup()
        fun showNotLoggedInPopup()
    }

    interface Presenter : BasePresenter<View> {
        fun useCard()
        fun displayLocationEnabled(): Boolean
        val partnerLogo : Bitmap?
        val permission: Permissions
        fun handleOfflinePopup(appContext: Context)
    }

}
