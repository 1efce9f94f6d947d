/*
 * Shows the account area, switching between a logged-out panel and a logged-in panel whose menu
 * opens one of three child screens in a container with a header and back arrow. setupFragment
 * saves the chosen screen name through commonfunction and onResume reads it back, so returning to
 * this fragment reopens the same child screen. Each tab method pops its own back-stack entry
 * before replacing the container, and a back-stack listener keeps screenName matched to the child
 * shown. The presenter supplies login state and the customer name, and asks this fragment to open
 * other screens by a string key.
 */
package uk.co.evvilor.app.ui.main.mainaccount

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.base.BaseFragment
import uk.co.evvilor.app.ui.buy.BuyMembership
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.BackFlagInterface
import uk.co.evvilor.app.ui.main.account.AccountFragment
import uk.co.evvilor.app.ui.main.notification.NotificationFragment
import uk.co.evvilor.app.ui.main.viewsaving.ViewSavingFragment
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.splash.SplashActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.commonfunction

class MainAccountFragment : BaseFragment(), MainAccountContract.View, BackFlagInterface {

    /**
     * Each of these three strings serves as the child transaction tag, the back-stack entry name,
     * the saved screen name and the screenName value, so the comparisons in setupFragment rely on
     * them staying equal.
     */
    val fragmentAccount = "Account"
    val fragmentSaving = "Saving"
    val fragmentNotification = "Notification"

    companion object {
        fun newInstance(): MainAccountFragment = MainAccountFragment()

        /**
         * These flags live in the companion, so they are shared by every instance; showAccountTab
         * and showAccountOption set isAccountDisplay true, and the other two tabs clear both
         * flags.
         */
        var isAccountDisplay :Boolean=false
        var isFavouriteTabDisplay :Boolean=false

    }

    /**
     * Koin builds the presenter lazily on first access and passes this fragment under the key
     * MAIN_ACCOUNT_VIEW so the presenter receives it as its view.
     */
    override val presenter: MainAccountContract.Presenter by inject(parameters = { mapOf("MAIN_ACCOUNT_VIEW" to this) })

    override fun getFragmentTag(): String = MainAccountFragment::class.java.simpleName

    override fun getLayoutResId(): Int = R.layout.main_account_fragment

    override fun setUpViews() {
        presenter.start()
    }

    override fun releaseResources() {
    }

    /**
     * onResume calls this, and the listener runs after every change to the child back stack,
     * including the pop and add that each tab method makes.
     */
    fun trackScreenNameOfShownTab() {
        // Keeps the screen name in step with the tab shown in the switch container
        childFragmentManager.addOnBackStackChangedListener {
            // If the container holds none of the three types, or is empty so this is null, no
            // branch matches and screenName keeps its previous value.
            val fragment = childFragmentManager.findFragmentById(R.id.switch_container)
            when (fragment) {
                is ViewSavingFragment -> {
                    screenName = fragmentSaving
                }
                is AccountFragment -> {
                    screenName = fragmentAccount
                }
                is NotificationFragment -> {
                    screenName = fragmentNotification
                }
            }
        }
    }

    private fun showAccountTab() {
        // Popping the topmost Account entry and everything above it keeps the tab from appearing
        // twice. For example, with the stack Account then Saving, tapping Account pops both and
        // leaves one new Account entry. The pop is queued ahead of the commit below, so it runs
        // first.
        childFragmentManager.popBackStack(fragmentAccount, POP_BACK_STACK_INCLUSIVE)
        childFragmentManager.beginTransaction()
            .replace(R.id.switch_container, AccountFragment.newInstance(), fragmentAccount)
            .addToBackStack(fragmentAccount)
            .commit()
        isAccountDisplay=true
        isFavouriteTabDisplay=false
    }

    private fun showNotificationTab() {
        childFragmentManager.popBackStack(fragmentNotification, POP_BACK_STACK_INCLUSIVE)
        childFragmentManager.beginTransaction()
            .replace(R.id.switch_container, NotificationFragment.newInstance(), fragmentNotification)
            .addToBackStack(fragmentNotification)
            .commit()
        isAccountDisplay=false
        isFavouriteTabDisplay=false
    }

    private fun showSavingTab() {
        childFragmentManager.popBackStack(fragmentSaving, POP_BACK_STACK_INCLUSIVE)
        childFragmentManager.beginTransaction()
            .replace(R.id.switch_container, ViewSavingFragment.newInstance(), fragmentSaving)
            .addToBackStack(fragmentSaving)
            .commit()
        isAccountDisplay=false
        isFavouriteTabDisplay=false
    }

    /**
     * The presenter uses these keys, and an unknown key does nothing. Each branch hands on the
     * current screenName; the splash screen gets it as an extra under AnalyticsKeys.activityName.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "SPLASH_VIEW" -> {
                val intent = Intent(activity, SplashActivity::class.java)
                intent.putExtra(AnalyticsKeys.activityName, screenName)
                startActivity(intent)
            }
            "LOGIN_VIEW" -> {
                LoginActivity.startAsModal(screenName, activity)
            }
            "MEMBERSHIP_VIEW" -> {
                MembershipActivity.startAsModal(screenName, activity, false, false)
            }
            "BUY_MEMBERSHIP" -> {
                BuyMembership(screenName, activity)
            }
        }
    }

    override fun onBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onResume() {
        setLoginState(presenter.isUserLoggedIn())
        trackScreenNameOfShownTab()
        presenter.getPartnerLogo()
        // When logged in, an empty saved name shows the menu with the customer name plus a full
        // stop. Any other saved name reopens that tab, for example Saving if the user left while
        // on Saving.
        if (!presenter.isUserLoggedIn()) {
            setLoginState(false)
        } else {
            if (commonfunction.getAccountScreenName().length == 0) {
                view!!.findViewById<TextView>(R.id.textview_name).text = presenter.getCustomerName() + "."
                setupFragment()
            } else {
                setupFragment(commonfunction.getAccountScreenName())
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupView must run here, after the view exists, because every step in it dereferences
        // view.
        setupView()
    }

    /**
     * R.id.container holds the logged-in content and layout_main the logged-out panel, so exactly
     * one of them is visible.
     */
    fun setLoginState(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            view!!.findViewById<LinearLayout>(R.id.container).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.layout_main).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.container).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.layout_main).visibility = View.VISIBLE
        }
    }

    /**
     * Every tab switch and every return to the menu goes through here; an empty name means the
     * menu.
     */
    fun setupFragment(fragmentName: String = "", isOnCreate: Boolean = false) {
        // The initial call from setupView passes isOnCreate, which skips saving so it does not
        // overwrite with an empty value the name that onResume restores next.
        if (!isOnCreate) {
            commonfunction.setAccountScreenName(fragmentName)
        }

        if (fragmentName.length == 0) {
            view!!.findViewById<LinearLayout>(R.id.main_layout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.header_layout).visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.switch_container).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.main_layout).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.header_layout).visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.switch_container).visibility = View.VISIBLE
        }

        if (fragmentName == fragmentAccount) {
            showAccountTab()
        } else if (fragmentName == fragmentSaving) {
            showSavingTab()
        } else if (fragmentName == fragmentNotification) {
            showNotificationTab()
        } else {
            // Any other name, including empty, pops only the top child entry. For example, after
            // Account then Saving, returning to the menu leaves Account on the stack behind the
            // hidden container.
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Click handlers are attached each time the view is created. The three menu rows and the back
     * arrow all route through setupFragment, and the remaining links go to the presenter or to
     * WebViewActivity.
     */
    fun setupView() {
        view!!.findViewById<TextView>(R.id.textview_name).text = presenter.getCustomerName()
        // The screen starts on the menu, and this call pops one child entry without saving a name.
        setupFragment(isOnCreate = true)
        view!!.findViewById<LinearLayout>(R.id.LLview_account).setOnClickListener {
            setupFragment(fragmentAccount)
        }
        view!!.findViewById<LinearLayout>(R.id.LLview_saving).setOnClickListener {
            setupFragment(fragmentSaving)
        }
        view!!.findViewById<LinearLayout>(R.id.LLview_notification).setOnClickListener {
            setupFragment(fragmentNotification)
        }
        view!!.findViewById<ImageView>(R.id.imageview_back).setOnClickListener {
            setupFragment("")
        }
        view!!.findViewById<TextView>(R.id.join_now).setOnClickListener {
            presenter.onJoinNowPressed()
        }
        // The link text from the layout is parsed again as HTML so its markup is rendered; flag 0
        // is Html.FROM_HTML_MODE_LEGACY.
        view!!.findViewById<TextView>(R.id.please_login_link).apply { text = Html.fromHtml(text.toString(), 0) }.setOnClickListener {
            presenter.onLoginPressed()
        }

        view!!.findViewById<TextView>(R.id.terms_conditions).setOnClickListener {
            showTermsAndConditions()
        }
        view!!.findViewById<TextView>(R.id.privacy_policy).setOnClickListener {
            showPrivacyPolicy()
        }
        view!!.findViewById<TextView>(R.id.faq).setOnClickListener {
            showFAQ()
        }
    }

    /**
     * The View contract calls this. Unlike showAccountTab, it replaces R.id.container instead of
     * the switch container and does not first pop an earlier Account entry.
     */
    override fun showAccountOption() {
        isAccountDisplay=true
        isFavouriteTabDisplay=false
        childFragmentManager.beginTransaction().replace(R.id.container, AccountFragment.newInstance(), fragmentAccount).addToBackStack(fragmentAccount).commit()
    }

    fun showFAQ() {
        // Each link method casts the host activity to BaseActivity to get its screenName and opens
        // the page in WebViewActivity. The FAQ address is fixed here, while the other two come
        // from string resources.
        WebViewActivity.openUrl((activity as BaseActivity).screenName, context, "https://faqs.restaurant-club.example/s/")
    }

    fun showPrivacyPolicy() {
        WebViewActivity.openUrl((activity as BaseActivity).screenName, context, getString(R.string.privacy_policy_url))
    }

    fun showTermsAndConditions() {
        WebViewActivity.openUrl((activity as BaseActivity).screenName, context, getString(R.string.terms_and_conditions_url))
    }
}
