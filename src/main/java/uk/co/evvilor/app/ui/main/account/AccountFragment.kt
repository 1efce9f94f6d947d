/*
 * Runs the account screen as the view side of a presenter contract. The presenter is injected with
 * this fragment as its view, calls back into the loading, sign-in, detail and navigation methods
 * here, and receives taps forwarded from this fragment. Each onResume rebuilds the click handlers,
 * the cookie-preference entry and the membership list, then asks the presenter to send login
 * analytics and refresh its data. Navigation is chosen by string names that map to activity
 * launches or web pages. A OneTrust headless SDK instance is created during setup, and its accept,
 * confirm and reject callbacks reapply permissions for all groups.
 */
package uk.co.evvilor.app.ui.main.account

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.cookies.OneTrustCookies
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.apphome.AppHomeActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.BackFlagInterface
import uk.co.evvilor.app.ui.main.MainActivity
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.commonfunction

/**
 * Most methods that change views return early when the fragment is not added, because requireView
 * throws an IllegalStateException when there is no view.
 */
class AccountFragment : BaseFragment(), AccountContract.View, BackFlagInterface {


    /**
     * Shared tag for every log line from the OneTrust listener below.
     */
    private val LOG_TAG = "OTBanner";

    companion object {
        /**
         * Takes no arguments, so no argument bundle is set on the fragment.
         */
        fun newInstance() = AccountFragment()
    }

    /**
     * Resolves to the class's simple name, "AccountFragment".
     */
    override fun getFragmentTag(): String = this@AccountFragment::class.java.simpleName

    /**
     * The Koin lazy delegate passes a map holding this fragment under the key ACCOUNT_VIEW, so the
     * presenter can be built around this view. It is first resolved when setUpViews or onResume
     * touches it.
     */
    override val presenter: AccountContract.Presenter by inject {
        mapOf(
            "ACCOUNT_VIEW" to this
        )
    }

    /**
     * Runs at construction, before any lifecycle callback, and gives all three analytics fields
     * the same account category.
     */
    init {
        this.siteCategory = AnalyticsKeys.siteCategoryAccount
        this.sitePageType = AnalyticsKeys.siteCategoryAccount
        this.sitePageCategory = AnalyticsKeys.siteCategoryAccount

    }


    override fun getLayoutResId(): Int = R.layout.account_member_fragment

    override fun releaseResources() {}

    /**
     * Only starts the presenter. The views are wired in setupView, which runs on every resume.
     */
    override fun setUpViews() {
        presenter.start()
    }

    /**
     * Adds an anonymous listener to the given SDK instance. Setup makes a new instance on each
     * call, so each listener belongs to one instance.
     */
    private fun addEventListener(otPublisherssdk: OTPublishersHeadlessSDK) {

        // Set the listener
        otPublisherssdk.addEventListener(object : OTEventListener() {
            override fun onShowBanner() {
                Log.i(LOG_TAG, "onShowBanner called.");
            }

            override fun onHideBanner() {
                Log.i(LOG_TAG, "onHideBanner called.");
            }

            // Accept all, confirm choices and the banner's accept all each call
            // setOTPermissionForAllGroup, and so do the reject callbacks.
            override fun onPreferenceCenterAcceptAll() {
                Log.i(LOG_TAG, "onPreferenceCenterAcceptAll called.");
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onPreferenceCenterConfirmChoices() {
                Log.i(LOG_TAG, "onPreferenceCenterConfirmChoices called.");
               OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onPreferenceCenterRejectAll() {
                Log.i(LOG_TAG, "onPreferenceCenterRejectAll called.");
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onVendorConfirmChoices() {
                Log.i(LOG_TAG, "onVendorConfirmChoices called.");
            }

            override fun onShowVendorList() {
                Log.i(LOG_TAG, "onShowVendorList called.");
            }

            override fun onHideVendorList() {
                Log.i(LOG_TAG, "onHideVendorList called.");
            }

            override fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int) {
                Log.i(
                    LOG_TAG,
                    "onVendorListVendorConsentChanged called. vendorId = $vendorId consentStatus = $consentStatus"
                );
            }

            override fun onVendorListVendorLegitimateInterestChanged(
                vendorId: String,
                legitInterest: Int
            ) {
                Log.i(
                    LOG_TAG,
                    "onVendorListVendorLegitimateInterestChanged called. vendorId = $vendorId legitInterest = $legitInterest"
                );
            }

            override fun onShowPreferenceCenter() {
                Log.i(LOG_TAG, "onShowPreferenceCenter called.");
            }

            override fun onHidePreferenceCenter() {
                Log.i(LOG_TAG, "onHidePreferenceCenter called.");
            }

            override fun onPreferenceCenterPurposeConsentChanged(
                purposeId: String,
                consentStatus: Int
            ) {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterPurposeConsentChanged called.  PurposeID = $purposeId consentStatus = $consentStatus"
                );
            }

            override fun onPreferenceCenterPurposeLegitimateInterestChanged(
                purposeId: String,
                legitInterest: Int
            ) {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterPurposeLegitimateInterestChanged called. PurposeID = $purposeId legitInterest = $legitInterest"
                );
            }

            override fun onBannerClickedRejectAll() {
                Log.i(LOG_TAG, "onBannerClickedRejectAll called.");
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onBannerClickedAcceptAll() {
                Log.i(LOG_TAG, "onBannerClickedAcceptAll called.");
                OneTrustCookies.setOTPermissionForAllGroup()
            }
        })
    }


    private fun showAddMembershipPopup() {
        // The popup has two outcomes: confirming goes to the membership purchase page, and the
        // add-card choice opens the add-card screen.
        DialogFactory.showAddMembershipPopup(activity,
            yesClick = {
                navigateTo("BUY_MEMBERSHIP")
            }, addCardClick = {
                navigateTo("ADD_CARD_VIEW")
            })
    }

    override fun clearWebCache() {
        // Removes all cookies held by the WebView cookie store. The work is asynchronous and the
        // callback is empty, so callers are not told when it completes.
        CookieManager.getInstance().removeAllCookies {
            // a callback which is executed when the cookies have been removed
        }
    }

    override fun hideLoading() {
        // Shows the content scroll view and hides the progress bar, the reverse of showLoading.
        if (!isAdded) return
        requireView().findViewById<ScrollView>(R.id.account_content).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.loading_bar).visibility = View.GONE
    }

    override fun navigateTo(view: String) {

        // Resets screenName before each branch, and every branch except BUY_MEMBERSHIP passes it
        // to the screen it launches. A name matching no branch only performs this reset.
        screenName = AnalyticsKeys.Value.previousScreen
        when (view) {
            "SPLASH_VIEW" -> {
                startActivity(
                    Intent(activity, SplashActivity::class.java).putExtra(
                        AnalyticsKeys.activityName,
                        screenName
                    )
                )
                // Closes every activity in this task's affinity after the splash screen starts, so
                // back navigation cannot return to the account screen.
                activity?.finishAffinity()
            }
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, activity)
            "MEMBERSHIP_VIEW" -> MembershipActivity.startAsModal(
                screenName,
                activity,
                isFromLogin = false,
                isFromAccount = false
            )
            "ADD_CARD_VIEW" -> AddCardActivity.startAsModal(
                screenName,
                activity,
                true,
                asDiscoverDetails = "from_account_screen"

            )
            "DELETION_VIEW" -> {
                // DELETION_VIEW and DISCOVER_VIEW both open MainActivity the same way and differ
                // only in the final integer argument.
                MainActivity.startFromModal(screenName, activity, true, 10)
            }
            "DISCOVER_VIEW" -> {
                MainActivity.startFromModal(screenName, activity, true, 1)
            }
            "BUY_MEMBERSHIP" -> {

                // Takes the screen name from the hosting activity rather than this fragment, so
                // the host must be a BaseActivity or the cast throws. The user token from
                // commonfunction is appended to the purchase query string.
                WebViewActivity.openUrl(
                    (activity as BaseActivity).screenName,
                    context,
                    "https://www.members.example/purchase.php?source=APP&userToken=" + commonfunction.getUserToken(),
                    accountHeader = true
                )
            }
            "APP_HOME" -> {
                // Also reached from restartMainActivity after the current activity has been
                // finished.
                AppHomeActivity.startFromModal(
                    screenName,
                    activity,
                    true,
                    1
                )
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes attachToRoot as false because the fragment manager attaches the inflated view to
        // the container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onResume() {
        // Rewires the views before super.onResume and before the presenter refreshes, so the
        // handlers and the list adapter exist when refreshed data arrives through the view
        // methods.
        setupView()
        super.onResume()
        presenter.sendEvenyLoginAnalytics()
        presenter.refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title is assigned before super.onViewCreated, so it is already set when the base
        // implementation runs.
        screenTitle = getString(R.string.my_gourmet_society)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun restartMainActivity() {
        // finish() does not clear the fragment's activity reference at once, so navigateTo can
        // still start AppHomeActivity from the finishing activity.
        activity?.finish()
        navigateTo("APP_HOME")
    }

    override fun setAccountDetails(
        name: String?,
        lastName: String?,
        email: String?,
        expiryDate: String?,
        membershipNumber: String?
    ) {
        if (!isAdded) return
        // capitalize uppercases only the first character, so "anna" becomes "Anna" and "mary-jo"
        // becomes "Mary-jo". A null name stays null and leaves the field empty.
        requireView().findViewById<TextView>(R.id.first_name).text = name?.capitalize()
        requireView().findViewById<TextView>(R.id.last_name).text = lastName?.capitalize()
        requireView().findViewById<TextView>(R.id.email_address).text = email
        requireView().findViewById<TextView>(R.id.defaultMembershipNumber).text = membershipNumber
        // The date container appears only when a membership number is present. The expiry text is
        // written in either case.
        requireView().findViewById<LinearLayout>(R.id.account_date_container).visibility =
            if (membershipNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.expiry_date).text = expiryDate
    }

    override fun setDefaultMembership(membershipNumber: String) {
        // size is the last index. An empty list gives -1, and 0..-1 is an empty range, so the loop
        // does nothing.
        var size = requireView().findViewById<ListView>(R.id.membership_listview).count - 1

        for (i in 0..size) {
            // getChildAt covers only rows that have been laid out and returns null for indexes
            // past them, so rows that are not laid out are skipped and keep their current icon.
            if (requireView().findViewById<ListView>(R.id.membership_listview).getChildAt(i) != null) {
                val parent =
                    requireView().findViewById<ListView>(R.id.membership_listview).getChildAt(i)
                val imgView = parent.findViewById<ImageView>(R.id.image_selection_status)
                val membershipView = parent.findViewById<TextView>(R.id.membership_number)
                // The row whose number text equals the given number gets the selected radio icon,
                // and every other laid-out row gets the unselected one.
                imgView.setImageResource(if (membershipView.text == membershipNumber) R.drawable.ic_radio_selected else R.drawable.ic_radio_button_not_selected)
            }
        }
    }

    /**
     * Builds the adapter from the presenter's membership list and default number. With no activity
     * the adapter is null, which empties the list.
     */
    fun setMembershipListViewData() {
        val membershipAdapter =
            activity?.let {
                MembershipListAdapter(
                    it,
                    presenter.membershipList,
                    presenter.defaultMembership
                )
            }
        requireView().findViewById<ListView>(R.id.membership_listview).apply {
            adapter = membershipAdapter
        }

        val params: ViewGroup.LayoutParams =
            requireView().findViewById<ListView>(R.id.membership_listview).layoutParams
        // Each row gets a fixed height of 85 dp, e.g. 3 memberships give 255 dp. An empty list
        // keeps the height of one row.
        val density = resources.displayMetrics.density
        if (requireView().findViewById<ListView>(R.id.membership_listview).count == 0) {
            params.height = (85 * density).toInt()
        } else {
            params.height = (85 * (requireView().findViewById<ListView>(R.id.membership_listview).count) * density).toInt()
        }
        // Reassigning the params and requesting layout applies the new height. Changing the params
        // object alone would wait for the next layout pass.
        requireView().findViewById<ListView>(R.id.membership_listview).layoutParams = params
        requireView().findViewById<ListView>(R.id.membership_listview).requestLayout()
    }

    override fun setupView() {
        // All setup below runs inside one try block, so a failure stops the remaining wiring at
        // that point.
        try {
            // Tapping the top container sends the apply-offer action to the presenter.
            requireView().findViewById<LinearLayout>(R.id.account_top_part_container).setOnClickListener {
                presenter.onApplyOfferPressed()
            }

            requireView().findViewById<TextView>(R.id.terms_conditions).setOnClickListener {
                showTermsAndConditions()
            }

            requireView().findViewById<TextView>(R.id.privacy_policy).setOnClickListener {
                showPrivacyPolicy()
            }

            requireView().findViewById<TextView>(R.id.sign_out).setOnClickListener {
                // The screen name is cleared before sign-out. Once the splash screen has started,
                // navigateTo closes every activity in this task.
                commonfunction.setAccountScreenName("")
                presenter.onSignOutPressed()
            }

            requireView().findViewById<LinearLayout>(R.id.layoutAddMembershipOrPin)
                .setOnClickListener {
                    showAddMembershipPopup()
                }

            // Uses the application context, so the SDK instance does not depend on this fragment's
            // activity.
            val otPublisherssdk = OTPublishersHeadlessSDK(EvviLorApp.applicationContext());
            addEventListener(otPublisherssdk)
            var mOTJsonResponse = otPublisherssdk.otsdkData

            // The preferences entry is shown only when the SDK returns non-empty data, and null or
            // empty data hides it.
            if (!mOTJsonResponse.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.cookiesPreference).visibility =
                    View.VISIBLE;
            } else {
                requireView().findViewById<TextView>(R.id.cookiesPreference).visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.cookiesPreference).setOnClickListener {
                // Show the OneTrust preference center
                otPublisherssdk.showPreferenceCenterUI((activity as AppCompatActivity?)!!);
            }

            requireView().findViewById<TextView>(R.id.app_live_version).text =
                "App version v7.4.2.Live"
            // The adapter is set before the item listener so that getItemAtPosition in the
            // listener reads from the current adapter.
            setMembershipListViewData()
            requireView().findViewById<ListView>(R.id.membership_listview)
                .onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    l: Long,
                ) {
                    // Each item is cast to Membership. Tapping the row that is already the default
                    // does nothing, and any other row asks for confirmation first.
                    val selectedMembership =
                        requireView().findViewById<ListView>(R.id.membership_listview)
                            .getItemAtPosition(position) as Membership
                    if (selectedMembership.number != presenter.defaultMembership) {
                        showConfirmationPopup(position, selectedMembership.number)
                    }
                }
            }

            requireView().findViewById<TextView>(R.id.deleteAccount).setOnClickListener {
                navigateTo("DELETION_VIEW")
            }
            requireView().findViewById<TextView>(R.id.deleteAccount).visibility = View.GONE

        } catch (e: Exception) {
            // Errors while setting up the views are ignored
        }
    }

    fun showConfirmationPopup(position: Int, membershipNumber: String) {
        // Passes the root layout to the dialog factory together with the activity.
        val layoutMain: LinearLayout = requireView().findViewById(R.id.layout_main)
        DialogFactory.showDefaultMembershipConfirmation(
            activity, layoutMain,
            getString(R.string.default_membership_message_text_1) + membershipNumber +
                    getString(R.string.default_membership_message_text_2), yesClick = {
                presenter.setDefaultMembership(membershipNumber)
            })
    }

    override fun showFAQ() {
        // Unlike the terms and privacy pages, this page opens without accountHeader.
        WebViewActivity.openUrl(
            (activity as BaseActivity).screenName,
            context, "https://faqs.members.example/s/"
        )
    }

    override fun showLoading() {
        // Hides the content and shows the progress bar.
        if (!isAdded) return
        requireView().findViewById<ScrollView>(R.id.account_content).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.loading_bar).visibility = View.VISIBLE
    }

    override fun showPrivacyPolicy() {
        WebViewActivity.openUrl(
            (activity as BaseActivity).screenName,
            context, getString(R.string.privacy_policy_url),
            accountHeader = true
        )
    }

    override fun showSignedIn(applyContainer: Boolean) {
        // applyContainer controls only the top container. The middle container and the sign-out
        // entry are always shown.
        if (!isAdded) return
        requireView().findViewById<LinearLayout>(R.id.account_top_part_container).visibility =
            if (applyContainer) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.account_middle_part_container).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.sign_out).visibility = View.VISIBLE


        requireView().findViewById<TextView>(R.id.sign_out).visibility = View.VISIBLE
    }



    override fun showSignedOut() {
        // Hides the top container, the middle container and the sign-out entry, which showSignedIn
        // would show again.
        if (!isAdded) return
        requireView().findViewById<LinearLayout>(R.id.account_top_part_container).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.account_middle_part_container).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.sign_out).visibility = View.GONE
    }


    override fun showTermsAndConditions() {
        // Opens the terms page from a string resource with the account header, the same as the
        // privacy policy.
        WebViewActivity.openUrl(
            (activity as BaseActivity).screenName,
            context, getString(R.string.terms_and_conditions_url),
            accountHeader = true
        )
    }
}
