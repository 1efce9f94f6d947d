/*
 * Shows a restriction notice for the client named in the intent, falling back to "Lloyds". The
 * presenter supplies every text by client and field name. The buttons check the package id the
 * presenter returns, open the use-card screen or an invalid-membership dialog, and open the
 * contact URL in a web view. onCreate reads the client name before setupView wires the texts and
 * listeners, because both depend on it.
 */
package uk.co.evvilor.app.ui.rectriction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.AppRestriction

class RestrictionActivity : BaseActivity(), RestrictionContract.View {

    /**
     * The injected presenter receives this activity as its view under the "RESTRICTION_VIEW" key.
     */
    override val presenter: RestrictionContract.Presenter by inject { mapOf("RESTRICTION_VIEW" to this) }

    private var clientName: String = "Lloyds"

    override fun getLayoutResId(): Int = R.layout.activity_restriction

    override fun setupViews() {}

    override fun releaseViews() {}

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    override fun navigateTo(view: String) {
        if (view == "USE_CARD_VIEW") {
            val intent = Intent(this, UseCardActivity::class.java)
            // The use-card screen is started with the main-screen analytics name and
            // CLOSE_ON_FINISH set to true.
            startActivity(
                intent.putExtra(AnalyticsKeys.activityName, AnalyticsKeys.mainScreen)
                    .putExtra("CLOSE_ON_FINISH", true)
            )
        }
    }

    private fun setupView() {
        // Header and message texts are only replaced for "Lloyds"; other clients keep the layout's
        // own text.
        if (clientName == "Lloyds") {
            findViewById<TextView>(R.id.headerText).text =
                presenter.getRestrictionText(clientName, "messageHeaderText")
            findViewById<TextView>(R.id.messageText).text =
                presenter.getRestrictionText(clientName, "messageDescriptionText")
        }
        findViewById<TextView>(R.id.buttonDownloadApp).setOnClickListener {
            val pm = packageManager
            val androidPackageName =
                presenter.getRestrictionText(clientName, "androidPackageId")
            // The package id is fetched on each click, using the client name current at that
            // moment.
            AppRestriction.checkApplication(this, androidPackageName, pm)
        }

        findViewById<TextView>(R.id.buttonUseCard).setOnClickListener {
            if (presenter.checkMembershipValidation()) {
                navigateTo("USE_CARD_VIEW")
            } else {
                DialogFactory.showMessage(this,
                    getString(R.string.invalid_membership_title),
                    getString(R.string.invalid_membership_message_restriction),
                    okButtonLabel = getString(R.string.ok)
                )
            }
        }
        findViewById<TextView>(R.id.contactUs).setOnClickListener {
            WebViewActivity.openUrl(
                screenName,
                this,
                presenter.getRestrictionText(clientName, "contactUs"),
            )
        }
    }

    companion object {
        /**
         * A null context starts nothing and returns null; finishCurrent is passed as the
         * "startasmodal" extra.
         */
        fun startAsModal(screenName: String, context: Context?, finishCurrent: Boolean = true, clientName: String) =
            context?.startActivity(
                Intent(context, RestrictionActivity::class.java)
                    .putExtra("startasmodal", finishCurrent)
                    .putExtra("Client_Name", clientName)
            )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restriction)
        intent.extras?.let {
            // A missing or null "Client_Name" falls back to "Lloyds"; with no extras at all, the
            // field keeps its default.
            clientName = it.getString("Client_Name") ?: "Lloyds"
        }
        // Must come after the client name is read, since every text and listener uses it.
        setupView()
    }
}
