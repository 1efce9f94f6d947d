/*
 * Builds an account-deletion request from the form values and sends it through the delete-account
 * service on the UI schedulers. It then reports the outcome to the view. It also supplies the
 * form's prefill values from stored preferences. The loading indicator is turned on before the
 * call, and both onSuccess and onFailure hide it before showing their message.
 */
package uk.co.evvilor.app.ui.main.accountdeletion

import uk.co.evvilor.app.model.AccountDeletion
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.network.DcgDeleteAccountService
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class AccountDeletionPresenter(
    override var view: AccountDeletionContract.View,
    private val preferences: Preferences,
    private val schedulers: RxSchedulers,
    private val dcgDeleteAccountService: DcgDeleteAccountService
) : AbstractPresenter<AccountDeletionContract.View, AccountDeletionContract.Presenter>(),
    AccountDeletionContract.Presenter {

    /**
     * Read once when the presenter is built, so getUserName uses the customer stored at that
     * moment.
     */
    val customer: Customer? = preferences.customer

    override fun getUserEmail(): String {
        return commonfunction.userEmailAddress()
    }

    override fun getUserMembershipNumber(): String {
        val defaultMembership = preferences.defaultMembership
        // Falls back to the customer ID when the default membership is null or empty. For example,
        // a stored empty string yields getCustomerID's result instead.
        return if (defaultMembership.isNullOrEmpty()) commonfunction.getCustomerID(preferences) else preferences.defaultMembership
    }

    override fun getUserName(): String {
        // If the customer or a name part is null, the template inserts the text null, for example
        // "null null".
        return "${customer?.firstName} ${customer?.lastName}"
    }

    override fun requestAccountDeletion(cName: String, cEmail: String, subject: String, description: String, membershipNumber: String, phone: String) {

        val accountDeletion = AccountDeletion(
            name = cName,
            email = cEmail,
            subject = subject,
            description = description,
            membershipNumber = membershipNumber,
            phone = phone,
            brand = "gourmet society"
        )

        // Shown before subscribing, so the bar is visible for the whole call.
        view.showLoading(true)
        addDisposable {
            dcgDeleteAccountService.deleteAccount(accountDeletion)
                .applyUiSchedulers(schedulers)
                .subscribe(this::onSuccess , this::onFailure)
        }
    }

    fun onFailure(throwable: Throwable) {
        view.showLoading(false)
        view.showErrorMessage()
    }

    fun onSuccess() {
        view.showLoading(false)
        view.showSuccessMessage()
    }

    override fun start() {
    }
}
