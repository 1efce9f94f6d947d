/*
 * Shows an account-deletion request form, checks it, and hands its six field values to the
 * presenter. The presenter is injected with this fragment as its view. It calls back into
 * showLoading, showErrorMessage or showSuccessMessage as the request runs. The form is wired in
 * onViewCreated, after onCreateView has inflated the layout, while setUpViews only starts the
 * presenter.
 */
package uk.co.evvilor.app.ui.main.accountdeletion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_account_deletion.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.dialog.DialogFactory

class AccountDeletionFragment : BaseFragment(), AccountDeletionContract.View {

    /**
     * The parameter map passes this fragment under the key DELETION_VIEW when the presenter is
     * resolved, which is how the presenter gets its view.
     */
    override val presenter by inject<AccountDeletionContract.Presenter> {
        mapOf("DELETION_VIEW" to this)
    }

    override fun setUpViews() {
        presenter.start()
    }

    override fun releaseResources() {
    }

    /**
     * Needs the inflated layout, so it runs from onViewCreated. Name, email and membership number
     * are prefilled from the presenter, and subject from a string resource.
     */
    private fun setupView() {
        textviewName.bringToFront()
        textviewPhone.bringToFront()
        textviewEmail.bringToFront()
        textviewMembershipNumber.bringToFront()
        textviewSubject.bringToFront()
        textviewDescription.bringToFront()
        editTextName.setText(presenter.getUserName())
        editTextEmail.setText(presenter.getUserEmail())
        editTextMembershipNumber.setText(presenter.getUserMembershipNumber())
        editTextSubject.setText(getString(R.string.account_deletion))
        backArrow.setOnClickListener { activity?.finish() }
        // The values sent are read from the fields at click time, so any edits replace the
        // prefilled text. When validation fails nothing is sent, and the dialog from validateForm
        // is the only feedback.
        textViewSubmit.setOnClickListener {
            if (validateForm()) {
                presenter.requestAccountDeletion(
                    editTextName.text.toString(),
                    editTextEmail.text.toString(),
                    editTextSubject.text.toString(),
                    ediTextDescription.text.toString(),
                    editTextMembershipNumber.text.toString(),
                    editTextPhone.text.toString()
                )
            }
        }
    }

    private fun validateForm(): Boolean {
        // phone and description are required
        return when {
            // Phone is checked first, so with both fields empty only the phone message appears.
            // Text made only of spaces has a nonzero length and passes.
            editTextPhone.length() == 0 -> {
                DialogFactory.showMessage(
                    activity,
                    getString(R.string.error),
                    getString(R.string.please_enter_phone)
                )
                false
            }
            ediTextDescription.length() == 0 -> {
                DialogFactory.showMessage(
                    activity,
                    getString(R.string.error),
                    getString(R.string.please_enter_description)
                )
                false
            }
            else -> {
                true
            }
        }
    }

    companion object {
        fun newInstance() = AccountDeletionFragment()
    }

    override fun getFragmentTag(): String {
        return AccountDeletionFragment::class.java.simpleName
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_account_deletion
    }

    /**
     * Navigation requests are ignored on this screen.
     */
    override fun navigateTo(view: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setupView reads the synthetic views from this layout, so it must be this resource.
        return inflater.inflate(R.layout.fragment_account_deletion, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun showErrorMessage() {
        DialogFactory.showMessage(
            activity,
            getString(R.string.error),
            getString(R.string.error_title_general_network)
        )
    }

    override fun showLoading(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        loading_bar.visibility = if (isVisible) android.view.View.VISIBLE else android.view.View.GONE
    }

    override fun showSuccessMessage() {
        DialogFactory.showMessage(
            activity,
            getString(R.string.success),
            getString(R.string.thanks_for_submitting),{
                activity?.finish()
            }
        )
    }
}
