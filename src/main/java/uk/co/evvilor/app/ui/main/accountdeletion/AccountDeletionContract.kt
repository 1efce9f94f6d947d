/*
 * Defines the two sides of the account-deletion screen: the view shows loading, error and success
 * feedback, and the presenter supplies prefill values and sends the deletion request.
 */
package uk.co.evvilor.app.ui.main.accountdeletion

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface AccountDeletionContract {

    interface View : BaseView<Presenter>, Navigator {
        fun showErrorMessage()
        /**
         * The presenter calls this with true before the request and with false once it succeeds or
         * fails.
         */
        fun showLoading(isVisible: Boolean)
        fun showSuccessMessage()
    }

    interface Presenter : BasePresenter<View> {
        fun getUserEmail(): String
        fun getUserMembershipNumber(): String
        fun getUserName(): String
        /**
         * The fragment passes its field values positionally in this order. The presenter sets
         * brand itself.
         */
        fun requestAccountDeletion(
            cName: String,
            cEmail: String,
            subject: String,
            description: String,
            membershipNumber: String,
            phone: String

        )
    }
}
