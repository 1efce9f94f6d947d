/*
 * Declares the restriction view, with an invalid-membership error, and a presenter returning
 * per-client field texts and membership validity.
 */
package uk.co.evvilor.app.ui.rectriction

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface RestrictionContract {

    interface View : BaseView<Presenter> {
        fun showInvalidMembershipError()
    }

    interface Presenter : BasePresenter<View> {
        fun getRestrictionText(clientName: String, fieldName: String): String
        fun checkMembershipValidation(): Boolean
    }
}
