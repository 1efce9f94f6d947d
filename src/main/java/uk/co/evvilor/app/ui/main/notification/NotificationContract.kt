/*
 * Declares the contract between the notification settings screen and its presenter, which reads
 * and writes push preferences by a type string and reports a stored permission flag.
 */
package uk.co.evvilor.app.ui.main.notification

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface NotificationContract {
    interface View : BaseView<Presenter>, Navigator {

    }

    interface Presenter : BasePresenter<View> {
        fun getPushPreference(preferenceType:String):Boolean
        fun setPushPreferenceAll(preferenceType: String, status: Boolean)
        fun checkOTPermission():Boolean
    }
}
