/*
 * Displays a membership card whose name, number, expiry and QR code come from the injected
 * presenter, and the card flips horizontally to swap the hint text. A logo animation loops
 * endlessly between animateStart and animateExit. Back presses and the back arrow ask the
 * presenter for the network state. Its answer through netwokStateResult either finishes the screen
 * or opens the discover details screen.
 */
package uk.co.evvilor.app.ui.usecard

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnticipateOvershootInterpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import kotlinx.android.synthetic.main.use_card_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.util.animation.EasyFlipView

class UseCardActivity : BaseActivity(), UseCardContract.View {

    override fun getLayoutResId() = R.layout.use_card_activity

    /**
     * Koin resolves the presenter lazily on first access, passing this activity as a parameter
     * keyed USE_CARD_VIEW.
     */
    override val presenter by inject<UseCardContract.Presenter> {
        mapOf("USE_CARD_VIEW" to this)
    }

    /**
     * When true, navigateTo only finishes instead of also opening the details screen.
     */
    var closeScreenOnFinish = false

    /**
     * Runs at construction, before onCreate, so the analytics name and title exist before any
     * lifecycle callback.
     */
    init {
        setScreenName(AnalyticsKeys.useCardScreen)
        setScreenTitle("supper circle")
    }

    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {}

    /**
     * Slides the logo down by its own height while fading it, over one second after a one-second
     * delay. Both chains configure the same view animator, so the interpolator and end action
     * belong to this slide. At the end the logo snaps back to the top and animateStart runs again.
     */
    private fun animateExit(view: View) {
        logo_container.animate()
            .translationY(logo_container.measuredHeight.toFloat())
            .alpha(0.0f)
            .setDuration(1000).startDelay = 1000L
        logo_container.animate()
            .setInterpolator(FastOutLinearInInterpolator())
            .withEndAction {
                logo_container.y = 0F
                animateStart(view)
            }
    }

    // Moves the logo towards the vertical centre of its container, then starts the exit animation
    private fun animateStart(myView: View) {

        // Offset is half the container height minus half the logo height: a 400px container and a
        // 100px logo give 200 - 50 = 150px, centring a logo that starts at y = 0.
        logo_container.animate()
            .translationYBy(logo_container_main.measuredHeight.toFloat() / 2 - logo_container.measuredHeight / 2)
            .alpha(1.0f)
            .setDuration(1000)
            .setInterpolator(AnticipateOvershootInterpolator())
            .withEndAction {
                animateExit(myView)
            }
    }

    private fun setUpView() {

        val partnerLogo = presenter.getPartnerLogo()
        // With a partner logo, both image views show it and the normal layout is hidden; without
        // one, both are cleared and only the normal layout shows.
        if (partnerLogo != null) {
            cobrand_logo.setImageBitmap(partnerLogo)
            cobrand_logo.visibility = View.VISIBLE
        } else {
            cobrand_logo.setImageBitmap(null)
            cobrand_logo.visibility = View.GONE
        }
        if (partnerLogo != null) {
            logo_partner.setImageBitmap(partnerLogo)
            linear_layout_partner_logo.visibility = View.VISIBLE
            linear_layout_normal.visibility = View.GONE
        } else {
            logo_partner.setImageBitmap(null)
            linear_layout_partner_logo.visibility = View.GONE
            linear_layout_normal.visibility = View.VISIBLE
        }

        // Posted so the measured heights exist after layout; the logo is reset to the top before
        // the loop starts.
        logo_container_main.post {
            logo_container.y = 0F
            animateStart(logo_container)
        }

        name.text = presenter.getCustomerName()
        membership_number.text = presenter.getMembershipNumber()
        expiry.text = presenter.getExpiryDate()
        iv_qr_code.setImageBitmap(presenter.GenerateQRCode())

        back_arrow.setOnClickListener {
            presenter.checkNetworkState(baseContext)
        }

        easyFlipView.flipDuration = 1000
        easyFlipView.setToHorizontalType()


        easyFlipView.setOnFlipListener(object : EasyFlipView.OnFlipAnimationListener {
            override fun onViewFlipCompleted(flipView: EasyFlipView, newCurrentSide: EasyFlipView.FlipState) {
                // After each flip the hint asks the user to show the QR code when the back is up,
                // or to tap the card otherwise.
                text_usecard_bottom.text = if (easyFlipView.isBackSide) {
                    getString(R.string.show_this_qr_code_at_restaurant)
                } else {
                    getString(R.string.tap_your_digital_card_above_to_display_your_qr_code)
                }
            }
        })
    }

    override fun navigateTo(view: String) {
        when (view) {
            "DISCOVER_DETAILS_VIEW" -> {
                // Read before finish() so the flag from the launching intent decides whether
                // details opens as a modal.
                val closeOnFinish = closeScreenOnFinish
                finish()
                if (!closeOnFinish)
                    DiscoverDetailsActivity.startAsModal(AnalyticsKeys.useCardScreen, this, true)
            }
        }
    }

    override fun netwokStateResult(result: Boolean) {
        when (result) {
            true -> navigateTo("DISCOVER_DETAILS_VIEW")
            false -> finish()
        }
    }

    override fun onFragmentAttached(fragmentTag: String) {}

    override fun onFragmentDetached(fragmentTag: String) {}

    /**
     * Back handling waits for the presenter's network result instead of finishing directly.
     */
    override fun onBackPressed() {
        presenter.checkNetworkState(baseContext)
    }

    fun onCardClick(view: View) {
        easyFlipView.flipTheView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // A missing extra is stored as the text null, since toString is called on a nullable
        // value.
        AnalyticsKeys.Value.previousScreen = intent.getStringExtra(AnalyticsKeys.activityName).toString()
        setContentView(getLayoutResId())
        intent.extras?.let {
            closeScreenOnFinish = it.getBoolean("CLOSE_ON_FINISH")
        }
        setUpView()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onResume() {
        setScreenState(AnalyticsKeys.screenStateLoaded)
        super.onResume()
    }

    /**
     * FLAG_SECURE blocks screenshots and display on non-secure outputs for this window.
     */
    override fun preventTakingScreenShots() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }
}
