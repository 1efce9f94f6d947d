/*
 * Base for screens built as fragments. It inflates the subclass's layout and calls setUpViews once
 * the view exists. It reports attach and destroy to a hosting BaseActivity under getFragmentTag,
 * and calls releaseResources on destroy. It also holds screen descriptor strings for subclasses to
 * fill, and shows titled error dialogs through DialogFactory only while the fragment is added.
 */
package uk.co.evvilor.app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.R
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.ui.dialog.DialogFactory

abstract class BaseFragment : Fragment() {

    /**
     * Set only when the host context is a BaseActivity; otherwise it stays null, and the detach
     * report and showLoggedOutError do nothing.
     */
    var parentActivity: BaseActivity? = null
    var screenTitle = ""
    var screenName = ""
    var previousScreen =""
    var screenState =""
    var siteCategory = ""
    var sitePageType=""
    var sitePageCategory=""

    // The call form a fragment uses to set its title; its JVM name differs from the property's setter.
    @JvmName("assignScreenTitle") fun setScreenTitle(title: String) { screenTitle = title }

    private var contextData = hashMapOf<String, String>()

    /**
     * Koin resolves this lazily on first access, not when the fragment is created.
     */
    val webServiceLogin: DcgWebServiceLogin by inject()

    protected abstract fun getLayoutResId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            parentActivity = context
            context.onFragmentAttached(getFragmentTag())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutResId(), container, false)

    override fun onDestroy() {
        // Detach is reported from onDestroy rather than onDetach, before the subclass releases its
        // resources.
        parentActivity?.onFragmentDetached(getFragmentTag())
        releaseResources()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation, so subclasses can look up views inside setUpViews.
        setUpViews()
    }

    protected abstract fun setUpViews()

    protected abstract fun releaseResources()

    protected abstract fun getFragmentTag(): String

    fun showGeneralNetworkError() = showError(
            getString(R.string.error_title_general_network),
            getString(R.string.error_message_try_again_later))

    fun showLoggedOutError() {
        parentActivity?.showLoggedOutError()
    }

    fun showNoConnectionError() = showError(
            getString(R.string.error_title_no_connection),
            getString(R.string.error_message_no_connection))

    fun showServerError() = showError(
            getString(R.string.error_title_server),
            getString(R.string.error_message_try_again_later))

    fun showTimeoutError() = showError(
            getString(R.string.error_title_timeout),
            getString(R.string.error_message_try_again_later))

    private fun showError(title: String, message: String) {
        // Shows no dialog unless the fragment is added, so DialogFactory never gets the null
        // context of a detached fragment.
        if (!isAdded) return
        DialogFactory.showMessage(context, title, message)
    }

    /**
     * Hooks a host can implement; this class calls the same-named methods on BaseActivity
     * directly.
     */
    interface Callback {

        fun onFragmentAttached(tag: String)

        fun onFragmentDetached(tag: String)
    }
}
