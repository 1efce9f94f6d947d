/*
 * Defines the view and presenter contract for the add-card screen. The presenter validates the
 * number and decides what to show, and the view only shows that state. The presenter also supplies
 * an optional partner logo that the view reads once during setup.
 */
package uk.co.evvilor.app.ui.addcard

import android.graphics.Bitmap

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface AddCardContract {
    interface View : BaseView<Presenter> {
        fun clearValidators()
        fun hideLoading()
        fun showLoading()
        fun disableContinueButton()
        fun enableContinueButton()
        fun navigateTo(view: String)
        fun clearWebCache()
        fun showInvalidMembershipError()
        fun showMembershipAssociatedPopup()
        fun showLoggedOutError()
        /**
         * When validation fails, dontShowError chooses between showing the error and only clearing
         * the icon.
         */
        fun setMembershipValidated(isMembershipNumberValidated: Boolean, dontShowError: Boolean)
        fun showMembershipError()
        fun hideMembershipError()
        fun showMembershipLabel()
        fun hideMembershipLabel()
        fun showNoConnectionError()
        fun showTimeoutError()
        fun showServerError()
        fun showGeneralNetworkError()

    }

    interface Presenter : BasePresenter<View> {
        /**
         * When null, the view shows its normal header instead of the partner header.
         */
        val partnerLogo: Bitmap?
        fun activateCard(membershipNumber: String)
        fun setMembershipLabel(membershipNumber: CharSequence?)
        /**
         * Defaults to showing errors, and the view passes true only while the user is typing.
         */
        fun validateMembershipRule(membershipNumber: String?, dontShowError: Boolean = false)
    }
}
