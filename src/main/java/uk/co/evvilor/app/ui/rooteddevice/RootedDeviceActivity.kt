/*
 * Full-screen activity whose one action is an exit control that closes the whole task. onCreate
 * hides the status bar, sets the layout and wires the click. setupViews starts the presenter,
 * which calls navigateTo with a name this class ignores.
 */
package uk.co.evvilor.app.ui.rooteddevice

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.RequiresApi
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseActivity

@Suppress("LeakingThis")
class RootedDeviceActivity : BaseActivity(),
    RootedDeviceContract.View {

    /**
     * The injection lambda hands over this activity under the ROOTED_DEVICE_VIEW key.
     */
    override val presenter: RootedDeviceContract.Presenter by inject {
        mapOf(
            "ROOTED_DEVICE_VIEW" to this
        )
    }

    init {
        setScreenName(AnalyticsKeys.discoverScreen)
    }

    override fun getLayoutResId() = R.layout.rooted_device_activity

    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {

    }

    private fun setUpView(){
        findViewById<TextView>(R.id.exit_application).setOnClickListener {
            navigateTo("EXIT_APPLICATION")
        }
    }

    override fun navigateTo(view: String) {
        // Only EXIT_APPLICATION acts, so the ROOTED_DEVICE_VIEW name sent by the presenter's start
        // falls through.
        if(view == "EXIT_APPLICATION"){
            // finishAndRemoveTask ends this activity and removes its task from recents, not just
            // this screen.
            finishAndRemoveTask()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onHideStatusBar()
        setContentView(getLayoutResId())
        setUpView()
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

}
