/*
 * Defines both sides of the membership screen. The presenter takes the typed number, checks it and
 * supplies restriction text. The view exposes the UI operations the presenter drives: validity
 * state, button, loading, label, errors, dialogs and navigation by string key.
 */
package uk.co.evvilor.app.ui.membership

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface MembershipContract {
    interface Presenter : BasePresenter<View> {
        fun validateMembership(membershipNumber: String)
        /**
         * dontShowError defaults to false and matches the flag on the view's
         * setMembershipValidated.
         */
        fun validateMembershipRule(membership: String?, dontShowError: Boolean = false)
        fun setMembershipLabel(membershipNumber: CharSequence?)
        fun getRestrictionText(clientName: String, fieldName: String): String
    }

    interface View : BaseView<Presenter> {
        fun clearValidators()
        fun setMembershipValidated(membershipNumberValidated: Boolean, dontShowError: Boolean)
        fun enableContinueButton()
        fun disableContinueButton()
        fun showLoading()
        fun hideLoading()
        fun showMembershipError()
        fun hideMembershipError()
        fun showMembershipLabel()
        fun hideMembershipLabel()
        fun showMembershipAssociatedPopup()
        /**
         * MembershipActivity handles the keys SIGN_UP_VIEW, LOGIN_VIEW, BACK and BUY_MEMBERSHIP.
         */
        fun navigateTo(view: String)
        fun showTimeoutError()
        fun showNoConnectionError()
        fun showGeneralNetworkError()
        fun showServerError()
        fun showInvalidMembershipError()
        fun showInvalidMembershipErrorLloyds()
    }
}
