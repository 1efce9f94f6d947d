/*
 * Declares what the sign-up screen and its presenter owe each other. The view shows or hides
 * labels and per-field errors, toggles the continue button, reports password rules, shows loading
 * and network or user-exists errors, and navigates by screen key. The presenter validates fields
 * and passwords, records terms and marketing consent, supplies terms texts and ids, and sends
 * either a paid or a free sign-up request.
 */
package uk.co.evvilor.app.ui.signup

import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import uk.co.evvilor.app.model.signup.SignUpRequest
import uk.co.evvilor.app.model.signup.SignUpRequestFree
import uk.co.evvilor.app.ui.KeyboardListeningTextInputEditText
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView

interface SignUpContract {
    interface View : BaseView<Presenter> {
        fun showLabel(view: TextView)

        fun hideLabel(view: TextView)

        fun enableContinueButton()

        fun disableContinueButton()

        fun showUserExistsErrorMessage(body: String)

        fun clearValidators()

        fun showInvalidCardMessage()

        fun showFieldError(errorView: TextView?)

        fun hideFieldError(errorView: TextView?)

        fun navigateTo(view: String)

        /**
         * Each flag reports one password rule separately, so the view can mark each rule as met or
         * unmet on its own.
         */
        fun updatePasswordFieldStatus(
            hasMin8Characters: Boolean,
            hasNoWhiteSpaces: Boolean,
            hasUpperAndLowerCaseCharacters: Boolean,
            containAtLeastOneDigitOrSpecialCharacter: Boolean
        )

        fun showLoading()
        fun hideLoading()
        fun showUserExistsError(title: String, body: String)
        fun showGeneralNetworkError()
        fun showNoConnectionError()
        fun showServerError()
        fun showTimeoutError()
        fun clearWebCache()
    }

    interface Presenter : BasePresenter<View> {
        var marketingOptInStatus: Boolean
        val termsIdAccepted: String
        val freeSignupTermsIdAccepted: String
        val membershipNumber: String

        fun setEmailVerify(isMatched: Boolean)

        fun setConfirmPasswordMatch(isMatched: Boolean)

        fun viewTermandConditionCheckboxtext(): String

        /**
         * Free sign-up uses its own request type and its own accepted terms id,
         * freeSignupTermsIdAccepted, separate from termsIdAccepted used with signUp.
         */
        fun signUpForFree(signUpRequestFree: SignUpRequestFree)

        fun signUp(signUpRequest: SignUpRequest)

        fun validateField(field: EditText?, errorView: TextView?)

        fun validatePassword(view: EditText?)

        fun setPasswordField(
            view: KeyboardListeningTextInputEditText?,
            layout: TextInputLayout
        )

        fun setTermConditionAcceptStatus(isAccepted: Boolean)

        fun setMarketingConsentStatus(isAccepted: Boolean)

        fun clearDrawables(vararg view: EditText)

        /**
         * Returns the terms text for either the free or the paid sign-up path.
         */
        fun viewtermandconditionpopup(isFreeSignup: Boolean): String

        /**
         * Takes one flag per form requirement, including email verification and the marketing
         * choice, so the continue button state is decided in one call.
         */
        fun continueButtonStatus(
            isFirstNameValidated: Boolean,
            isLastNameValidated: Boolean,
            isEmailValidated: Boolean,
            isPasswordValidated: Boolean,
            isConfirmPasswordValidated: Boolean,
            isTermCondtionValidate: Boolean,
            isEmailVerify: Boolean,
            isMarketingValidated: Boolean
        )

        fun callFreeSignupTerm()
    }
}
