/*
 * Declares the two-way contract for the account screen. The view takes display commands, such as
 * signed-in or signed-out state, account details, loading state and navigation through Navigator.
 * The presenter takes the user's actions and exposes the stored default membership number and the
 * membership list the view shows.
 */
package uk.co.evvilor.app.ui.main.account

import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface AccountContract {

    interface View : BaseView<Presenter>, Navigator {

        fun showLoggedOutError()

        /**
         * AccountPresenter passes true only while the offer has not been hidden and the default
         * membership is not both dated and active.
         */
        fun showSignedIn(applyContainer: Boolean)

        fun showSignedOut()

        fun clearWebCache()

        fun showFAQ()

        fun showPrivacyPolicy()

        fun showTermsAndConditions()

        fun setAccountDetails(name: String?,
                              lastName: String?,
                              email: String?,
                              expiryDate: String?,
                              membershipNumber: String?)

        fun showLoading()

        fun hideLoading()
        fun setupView()
        fun restartMainActivity()
        /**
         * The view forwards the user's choice here, and the presenter may then call
         * restartMainActivity.
         */
        fun setDefaultMembership(membershipNumber: String)

    }

    interface Presenter : BasePresenter<View> {

        fun onJoinNowPressed()

        fun onApplyOfferPressed()

        fun onHideOfferPressed()

        fun onLoginPressed()

        fun onSignOutPressed()

        fun refreshData()

        fun sendEvenyLoginAnalytics()
        fun setDefaultMembership(membershipNumber: String)
        val defaultMembership: String
          /**
           * AccountPresenter rebuilds this list from stored preferences on every read, and reading
           * it also updates its shared expired flag.
           */
          val membershipList:ArrayList<Membership>
    }

}
