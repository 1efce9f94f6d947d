/*
 * Shows the push-notification preference screen: one master control, tbAll, and three topic
 * controls whose checked states are loaded from and written back through the presenter under
 * string keys. Once the view exists, setupView restores the stored states and wires the listeners.
 * Then checkPermissionForNotification asks the presenter whether consent is granted; if not, it
 * offers a dialog that opens the OTPublishersHeadlessSDK preference center or closes the host
 * activity. A listener on that SDK updates group permissions through OneTrustCookies and re-runs
 * the consent check when the preference center closes or choices are confirmed. The master control
 * also checks the system notification setting, and when that is off it clears every topic and
 * offers the app's system notification settings.
 */
package uk.co.evvilor.app.ui.main.notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

import kotlinx.android.synthetic.main.notification_fragment.*

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.ActivityFragnentBridge
import uk.co.evvilor.app.cookies.OneTrustCookies
import uk.co.evvilor.app.cookies.OneTrustFeatureKey
import uk.co.evvilor.app.cookies.OneTrustKey
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.dialog.DialogFactory

class NotificationFragment : BaseFragment(), NotificationContract.View {
    /**
     * Resolved lazily by Koin on first access; this fragment is passed in the parameter map under
     * the NOTIFICATION_VIEW key.
     */
    override val presenter: NotificationContract.Presenter by inject { mapOf("NOTIFICATION_VIEW" to this) }
    override fun getLayoutResId(): Int = R.layout.notification_fragment

    /**
     * Read once when the fragment is constructed and never refreshed; the tbAll listener queries
     * NotificationManagerCompat directly instead of reading this value.
     */
    var permissionAllowed =
        NotificationManagerCompat.from(EvviLorApp.applicationContext()).areNotificationsEnabled()
    override fun getFragmentTag(): String = NotificationFragment::class.java.simpleName

    private val LOG_TAG = "OTBanner"

    override fun setUpViews() {
        presenter.start()
    }

    override fun releaseResources() {

    }

    override fun navigateTo(view: String) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before the base call, so any use of screenTitle inside
        // BaseFragment.onViewCreated sees this value.
        screenTitle = getString(R.string.my_gourmet_society)
        super.onViewCreated(view, savedInstanceState)
        // Stored preferences are applied to the controls before the consent check can show its
        // dialog.
        setupView()
        checkPermissionForNotification()
    }

    /**
     * Affects only the three topic controls and never tbAll, so the master control stays usable
     * for turning the topics back on.
     */
    fun setClickableItems(isClickable: Boolean) {
        tbRestaurant.setClickable(isClickable)
        tbtastecardPlus.setClickable(isClickable)
        tbMembership.setClickable(isClickable)
    }

    companion object {

        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

    /**
     * Registers a listener on the given SDK instance; its callbacks reach back into this fragment
     * through checkPermissionForNotification.
     */
    private fun addEventListener(otPublishersHeadlessSDK: OTPublishersHeadlessSDK) {
        otPublishersHeadlessSDK.addEventListener(object : OTEventListener() {
            override fun onBannerClickedAcceptAll() {
                Log.i(
                    LOG_TAG,
                    "onBannerClickedAcceptAll called."
                )
                // The accept-all, reject-all and confirm-choices paths each set the group permission.
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onBannerClickedRejectAll() {
                Log.i(
                    LOG_TAG,
                    "onBannerClickedRejectAll called."
                )
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            // Banner show and hide events are only logged.
            override fun onHideBanner() {
                Log.i(
                    LOG_TAG,
                    "onHideBanner called."
                )
            }

            override fun onHidePreferenceCenter() {
                Log.i(
                    LOG_TAG,
                    "onHidePreferenceCenter called."
                )
                // Closing the preference center re-runs the consent check, so the dialog appears
                // again while the presenter still reports no permission.
                checkPermissionForNotification()
            }

            override fun onHideVendorList() {
                Log.i(
                    LOG_TAG,
                    "onHideVendorList called."
                )
            }

            override fun onPreferenceCenterAcceptAll() {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterAcceptAll called."
                )
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onPreferenceCenterConfirmChoices() {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterConfirmChoices called."
                )
                OneTrustCookies.setOTPermissionForAllGroup()
                // Runs after setOTPermissionForAllGroup, so the check happens once the group
                // permissions have been updated.
                checkPermissionForNotification()
            }

            // This callback and every vendor and purpose callback below only log; none of them
            // changes permissions.
            override fun onPreferenceCenterPurposeConsentChanged(
                purposeId: String,
                consentStatus: Int
            ) {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterPurposeConsentChanged called.  PurposeID = " + purposeId + " consentStatus = " + consentStatus
                )
            }

            override fun onPreferenceCenterPurposeLegitimateInterestChanged(
                purposeId: String,
                legitInterest: Int
            ) {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterPurposeLegitimateInterestChanged called. PurposeID = $purposeId legitInterest = $legitInterest"
                )
            }

            override fun onPreferenceCenterRejectAll() {
                Log.i(
                    LOG_TAG,
                    "onPreferenceCenterRejectAll called."
                )
                OneTrustCookies.setOTPermissionForAllGroup()
            }

            override fun onShowBanner() {
                Log.i(
                    LOG_TAG,
                    "onShowBanner called."
                )
            }

            override fun onShowPreferenceCenter() {
                Log.i(
                    LOG_TAG,
                    "onShowPreferenceCenter called."
                )
            }

            override fun onShowVendorList() {
                Log.i(
                    LOG_TAG,
                    "onShowVendorList called."
                )
            }

            override fun onVendorConfirmChoices() {
                Log.i(
                    LOG_TAG,
                    "onVendorConfirmChoices called."
                )
            }

            override fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int) {
                Log.i(
                    LOG_TAG,
                    "onVendorListVendorConsentChanged called. vendorId = $vendorId consentStatus = $consentStatus"
                )
            }

            override fun onVendorListVendorLegitimateInterestChanged(
                vendorId: String,
                legitInterest: Int
            ) {
                Log.i(
                    LOG_TAG,
                    "onVendorListVendorLegitimateInterestChanged called. vendorId = $vendorId legitInterest = $legitInterest"
                )
            }
        })
    }

    private fun checkPermissionForNotification() {
        // Null when the hosting context does not implement ActivityFragnentBridge; in that case
        // the cancel action does nothing.
        val activityFragnentBridge = context as? ActivityFragnentBridge

        // Each call builds its own SDK instance and registers a listener on it; the dialog opens
        // the preference center from that same instance.
        val otPublishersHeadlessSDK =
            OTPublishersHeadlessSDK(EvviLorApp.applicationContext())
        addEventListener(otPublishersHeadlessSDK)

        // When the presenter reports consent, the method ends after registering the listener and
        // shows no dialog.
        if (!presenter.checkOTPermission()) {
            // The message text is formatted with the group name looked up for
            // OneTrustFeatureKey.NEOLANE.
            DialogFactory.showPushNotification(getString(R.string.allow_notification_ot_header),
                getString(
                    R.string.allow_notification_ot_text,
                    OneTrustKey.getGroupNameFromFeature(OneTrustFeatureKey.NEOLANE)
                ),
                getString(R.string.manage_preferences),
                {
                    otPublishersHeadlessSDK.showPreferenceCenterUI(activity as AppCompatActivity)
                },
                getString(R.string.cancel),
                {
                    activityFragnentBridge?.closeActivity()
                },
                activity
            )
        }

    }

    /**
     * Sets only the enabled state of the three topic controls; tbAll stays enabled.
     */
    private fun setNotificationCallbacks(isEnable: Boolean) {
        tbRestaurant.setEnabled(isEnable)
        tbtastecardPlus.setEnabled(isEnable)
        tbMembership.setEnabled(isEnable)
    }

    fun setupView() {
        // The tbAll listener reads the system setting each time it runs, so notifications granted
        // in system settings count as soon as the user comes back.
        tbAll.setChecked(presenter.getPushPreference("Push_Preference_ALL"));
        tbRestaurant.setChecked(presenter.getPushPreference("Push_Preference_Restaurant"));
        tbtastecardPlus.setChecked(presenter.getPushPreference("Push_Preference_Plus"));
        tbMembership.setChecked(presenter.getPushPreference("Push_Preference_Membership"));
        // Example: if the stored ALL value is false, the three topic controls end up unclickable
        // and disabled, whatever their own stored values are.
        setClickableItems(tbAll.isChecked)
        setNotificationCallbacks(tbAll.isChecked)
        // Checking tbAll turns on all three topics only if system notifications are allowed;
        // otherwise, like unchecking, it clears and locks them. Only the ALL key is written here.
        tbAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                System.out.print("Checked")
                if (NotificationManagerCompat.from(EvviLorApp.applicationContext()).areNotificationsEnabled()) {
                    tbRestaurant.setChecked(true)
                    tbtastecardPlus.setChecked(true)
                    tbMembership.setChecked(true)
                    setClickableItems(true)
                    setNotificationCallbacks(true)
                    presenter.setPushPreferenceAll("Push_Preference_ALL", true);
                } else {
                    // Unchecking tbAll at this point fires this listener again with isChecked
                    // false, which repeats the clearing and stores false once more before this
                    // branch continues.
                    tbAll.setChecked(false)
                    tbRestaurant.setChecked(false)
                    tbtastecardPlus.setChecked(false)
                    tbMembership.setChecked(false)
                    setClickableItems(false)
                    setNotificationCallbacks(false)
                    presenter.setPushPreferenceAll("Push_Preference_ALL", false);
                    // The settings dialog is offered only while a parent activity exists; the
                    // cleared state is stored either way.
                    if (parentActivity != null) {
                        // Opens the system notification settings for this app
                        DialogFactory.showAllowNotification(parentActivity!!) {
                            val intent = Intent()
                            // Both the app_package/app_uid extras and EXTRA_APP_PACKAGE are
                            // supplied, because older Android releases read the former and newer
                            // ones read the latter for this settings action.
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("app_package", parentActivity!!.packageName)
                            intent.putExtra("app_uid", parentActivity!!.applicationInfo?.uid)
                            intent.putExtra(
                                "android.provider.extra.APP_PACKAGE",
                                parentActivity!!.packageName
                            )
                            startActivity(intent)
                        }
                    }
                }
            } else {
                // Unchecking does not consult the system setting; the topics are always cleared
                // and false is stored under the ALL key.
                tbAll.setChecked(false)
                tbRestaurant.setChecked(false)
                tbtastecardPlus.setChecked(false)
                tbMembership.setChecked(false)
                setClickableItems(false)
                setNotificationCallbacks(false)
                presenter.setPushPreferenceAll("Push_Preference_ALL", false);
            }
            // Reads tbAll's final state, which the denied branch may have reset to false, so
            // clickability matches what is shown.
            setClickableItems(tbAll.isChecked)
        }

        // Click listeners rather than checked-change listeners, so the setChecked calls made by
        // the tbAll listener never write per-topic keys; only user taps store these values.
        tbRestaurant.setOnClickListener {
            presenter.setPushPreferenceAll("Push_Preference_Restaurant", tbRestaurant.isChecked);
        }
        tbtastecardPlus.setOnClickListener {
            presenter.setPushPreferenceAll("Push_Preference_Plus", tbtastecardPlus.isChecked);
        }
        tbMembership.setOnClickListener {
            presenter.setPushPreferenceAll("Push_Preference_Membership", tbMembership.isChecked);
        }
    }
}
