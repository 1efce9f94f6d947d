/*
 * MainActivity is the main screen: a bottom navigation bar switching among fragments that share
 * one container, plus an offline banner that slides in and out. Fragments are built once per
 * instance, added to the container on first use, and then only hidden or shown, so each keeps its
 * state while off screen. onCreate reads the requested position from the intent, installs the
 * navigation listener and selects the matching tab, and onResume calls changeFragment(currentItem)
 * again so the shown fragment matches currentItem. The fields currentItem and active hold the
 * shared state. The presenter drives the rest through the MainContract.View callbacks.
 */
package uk.co.evvilor.app.ui.main

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.adobe.marketing.mobile.MobileCore
import java.util.HashMap
import kotlinx.android.synthetic.main.main_activity.*
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.ActivityFragnentBridge
import uk.co.evvilor.app.algolia.Permissions
import uk.co.evvilor.app.algolia.SearchFragment
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.main.account.AccountFragment
import uk.co.evvilor.app.ui.main.accountdeletion.AccountDeletionFragment
import uk.co.evvilor.app.ui.main.notification.NotificationFragment
import uk.co.evvilor.app.ui.main.plus.PlusFragment
import uk.co.evvilor.app.ui.main.viewsaving.ViewSavingFragment
import uk.co.evvilor.app.ui.usecard.UseCardActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity
import uk.co.evvilor.app.util.commonfunction

/**
 * Acts as the presenter's view and as the bridge that hosted fragments use. Because location
 * returns this, the class is also a Location through one of its supertypes.
 */
class MainActivity : BaseActivity(), MainContract.View, ActivityFragnentBridge {

    private var fromModal     = false
    private var searchResult: String? = null
    /**
     * Vertical distance used by the banner slide animations. It stays -1 until the first layout
     * pass measures the banner in onCreate.
     */
    private var snackbarHeight = -1F

    init {
        screenTitle = ""
        screenName = AnalyticsKeys.discoverScreen
    }

    /**
     * Position code understood by changeFragment: 0 account, 1 discover, 2 plus, 4 notifications,
     * 5 savings, 10 account deletion. It defaults to 1, the discover position.
     */
    private var currentItem = 1

    /**
     * Koin resolves the presenter lazily and passes this activity as the "MAIN_VIEW" parameter, so
     * the presenter can call back into the view methods below.
     */
    override val presenter: MainContract.Presenter by inject(
        parameters = { mapOf("MAIN_VIEW" to this) })

    override fun getLayoutResId() = R.layout.main_activity

    //Fragments
    private val accountFragment: Fragment = AccountFragment.newInstance()
    /**
     * These fragments are created with the activity and reused on every switch, which is why each
     * case in changeFragment adds its fragment only when isAdded is false.
     */
    private val deletionFragment: Fragment = AccountDeletionFragment.newInstance()
    private val discoverFragment: Fragment = SearchFragment()
    private val plusFragment: Fragment = PlusFragment.newInstance()
    private val notificationFragment: Fragment = NotificationFragment.newInstance()
    private val savingFragment: Fragment = ViewSavingFragment.newInstance()

    private val fragmentManager: FragmentManager = supportFragmentManager!!
    /**
     * The fragment currently on screen. Every switch hides it before showing the target and then
     * replaces it, so it must always name the visible fragment.
     */
    private var active: Fragment = discoverFragment

    companion object {
        /**
         * It lives on the companion object, so the flag is shared by every instance and outlasts
         * any single activity.
         */
        var isNavigateFromSuggesstionList: Boolean = false

        /**
         * The extras "startfrommodal" and "CURRENT_ITEM" must match the keys read in onCreate.
         * currentItem defaults to 1, the discover position used by changeFragment.
         */
        fun startFromModal(screenName: String, context: Context?, fromModal: Boolean = true, currentItem: Int = 1) =
            context?.startActivity(Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("startfrommodal", fromModal).putExtra("CURRENT_ITEM",currentItem).putExtra(AnalyticsKeys.activityName, screenName))
    }

    /**
     * Starts the presenter. releaseViews is its counterpart and stops it.
     */
    override fun setupViews() {
        presenter.start()
    }

    override fun releaseViews() {
        presenter.stop()
    }

    override fun closeActivity(){
        finish()
    }

    /**
     * Each case first adds its fragment if it is not yet attached, then commits a second
     * transaction that hides active and shows the target, and finally updates active and the
     * header. Transactions commit in order, so the add is applied before the hide and show. Plus
     * (2) and discover (1) return early and skip setHeaderOption(-1); discover sets option 0
     * instead. For example, moving from discover to 2 hides discover, shows plus and hides the
     * header. An unknown position returns without changing anything.
     */
    private fun changeFragment(position: Int) {
        when (position) {
            0 -> { // account

                if (!accountFragment.isAdded){
                    fragmentManager.beginTransaction().add(R.id.switch_container, accountFragment, "3").hide(plusFragment).commit()
                }

                fragmentManager.beginTransaction()
                        .hide(active).show(accountFragment).commit()
                active = accountFragment
                showHeaderSection(true)
            }
            10 -> { // account deletion

                if (!deletionFragment.isAdded){
                    fragmentManager.beginTransaction().add(R.id.switch_container, deletionFragment, "3").commit()
                }

                fragmentManager.beginTransaction()
                        .hide(active).show(deletionFragment).commit()
                active = deletionFragment
                headerSection.visibility = View.GONE
            }
            2 -> { // plus

                if (!plusFragment.isAdded){
                    fragmentManager.beginTransaction().add(R.id.switch_container, plusFragment, "1").commit()
                }

                 fragmentManager.beginTransaction()
                        .hide(active).show(plusFragment).commit()
                active = plusFragment
                showHeaderSection(false)
                return
            }
            1 -> { // discover

                if (!discoverFragment.isAdded) {
                    // Discover is added already hidden, so it first appears through the hide/show
                    // transaction that follows, like the other fragments.
                    fragmentManager.beginTransaction().add(R.id.switch_container, discoverFragment, "2").hide(discoverFragment).commit()
                }

                fragmentManager.beginTransaction().hide(active).show(discoverFragment).commit()
                active = discoverFragment
                showHeaderSection(false)
                setHeaderOption(0)
                return
            }
            4 -> { // notifications

                if (!notificationFragment.isAdded){
                    fragmentManager.beginTransaction().add(R.id.switch_container, notificationFragment, "3").commit()
                }

                fragmentManager.beginTransaction().hide(active).show(notificationFragment).commit()
                active = notificationFragment
                showHeaderSection(true)
            }
            5 -> { // view all savings

                if (!savingFragment.isAdded){
                    fragmentManager.beginTransaction().add(R.id.switch_container, savingFragment, "3").commit()
                }

                fragmentManager.beginTransaction().hide(active).show(savingFragment).commit()
                active = savingFragment
                showHeaderSection(true)
            }
            else -> return

        }
        // Only positions 0, 10, 4 and 5 reach this line.
        setHeaderOption(-1)
    }

    private fun showHeaderSection(isVisible: Boolean) {
        headerSection.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The intent extras must be read before the navigation item is selected below, because that
     * selection depends on currentItem.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())

        // Show the partner's co-branded logo
        setBaseCoBrandedLogo(presenter.partnerLogo)
        // light status bar icons
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        if (intent != null) {
            fromModal = intent.getBooleanExtra("startfrommodal", false)
            currentItem = intent.getIntExtra("CURRENT_ITEM",1)
        }

        // Tapping the tab that is already selected returns false, so the switch and the analytics
        // calls do not run again. Each branch sets currentItem, switches the fragment, updates
        // screenName, moves siteSection into siteSectionPrev and sends two analytics calls that
        // reuse one map: a "app.footerclicks" action, then a state hit for the new screen.
        navigation.setOnNavigationItemSelectedListener listener@{ item ->
            if(navigation.selectedItemId == item.itemId){
                return@listener false
            }
            when(item.itemId){
                R.id.navigation_plus -> {
                    currentItem = 2
                    changeFragment(2)
                    screenName = AnalyticsKeys.plusScreen
                    AnalyticsKeys.Value.siteSectionPrev = AnalyticsKeys.Value.siteSection
                    AnalyticsKeys.Value.siteSection = AnalyticsKeys.siteCategoryPlus
                    var map: HashMap<String, String> = HashMap<String, String>()
                    map.put(AnalyticsKeys.siteSectionKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.menuClickKey, AnalyticsKeys.trueAndYes)
                    map.put(AnalyticsKeys.menuItemKey, AnalyticsKeys.siteCategoryPlus)
                    map.put(AnalyticsKeys.footerClick, AnalyticsKeys.trueAndYes)
                    MobileCore.trackAction("app.footerclicks", map)
                    map.clear()
                    map.put(AnalyticsKeys.screenName, AnalyticsKeys.plusScreen)
                    // previousScreen still holds the screen being left at this point. It is
                    // overwritten only after trackState, so the state hit reports where the user
                    // came from.
                    map.put(AnalyticsKeys.previousScreen, AnalyticsKeys.Value.previousScreen)
                    map.put(AnalyticsKeys.membershipKey, AnalyticsKeys.Value.userId)
                    map.put(AnalyticsKeys.appSignupTypeKey, AnalyticsKeys.Value.signupType)
                    map.put(AnalyticsKeys.siteCategoryKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.siteSectionKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.sitePageTypeKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.sitePageCategoryKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.menuItemKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.screenTitle, screenTitle)
                    map.put(AnalyticsKeys.loggedInStatusKey, AnalyticsKeys.Value.loggedInStatus)
                    map.put(AnalyticsKeys.urlPathKey, screenName)
                    MobileCore.trackState(screenName, map)
                    // Recorded after tracking, so the next tab change reports plus as its previous
                    // screen.
                    AnalyticsKeys.Value.previousScreen = AnalyticsKeys.plusScreen
                }
                R.id.navigation_discover -> {
                    currentItem = 1
                    changeFragment(1)
                    screenName = AnalyticsKeys.discoverScreen
                    AnalyticsKeys.Value.siteSectionPrev = AnalyticsKeys.Value.siteSection
                    AnalyticsKeys.Value.siteSection = AnalyticsKeys.siteCategoryDiscover
                    var map: HashMap<String, String> = HashMap<String, String>()
                    map.put(AnalyticsKeys.siteSectionKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.menuClickKey, AnalyticsKeys.trueAndYes)
                    map.put(AnalyticsKeys.menuItemKey, AnalyticsKeys.siteCategoryDiscover)
                    map.put(AnalyticsKeys.footerClick, AnalyticsKeys.trueAndYes)
                    MobileCore.trackAction("app.footerclicks", map)
                    map.clear()
                    map.put(AnalyticsKeys.screenName, AnalyticsKeys.discoverScreen)
                    map.put(AnalyticsKeys.previousScreen, AnalyticsKeys.Value.previousScreen)
                    map.put(AnalyticsKeys.membershipKey, AnalyticsKeys.Value.userId)
                    map.put(AnalyticsKeys.appSignupTypeKey, AnalyticsKeys.Value.signupType)
                    map.put(AnalyticsKeys.siteCategoryKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.siteSectionKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.sitePageTypeKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.sitePageCategoryKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.menuItemKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.screenTitle, screenTitle)
                    map.put(AnalyticsKeys.loggedInStatusKey, AnalyticsKeys.Value.loggedInStatus)
                    map.put(AnalyticsKeys.urlPathKey, screenName)
                    MobileCore.trackState(screenName, map)
                    AnalyticsKeys.Value.previousScreen = AnalyticsKeys.discoverScreen
                }
                R.id.navigation_account -> {
                    changeFragment(0)
                    currentItem = 0
                    screenName = AnalyticsKeys.accountScreen
                    AnalyticsKeys.Value.siteSectionPrev = AnalyticsKeys.Value.siteSection
                    AnalyticsKeys.Value.siteSection = AnalyticsKeys.siteCategoryAccount
                    var map: HashMap<String, String> = HashMap<String, String>()
                    map.put(AnalyticsKeys.siteSectionKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.menuClickKey, AnalyticsKeys.trueAndYes)
                    map.put(AnalyticsKeys.menuItemKey, AnalyticsKeys.siteCategoryAccount)
                    map.put(AnalyticsKeys.footerClick, AnalyticsKeys.trueAndYes)
                    MobileCore.trackAction("app.footerclicks", map)
                    map.clear()
                    map.put(AnalyticsKeys.screenName, AnalyticsKeys.accountScreen)
                    map.put(AnalyticsKeys.previousScreen, AnalyticsKeys.Value.previousScreen)
                    map.put(AnalyticsKeys.membershipKey, AnalyticsKeys.Value.userId)
                    map.put(AnalyticsKeys.appSignupTypeKey, AnalyticsKeys.Value.signupType)
                    map.put(AnalyticsKeys.siteCategoryKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.siteSectionKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.sitePageTypeKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.sitePageCategoryKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.menuItemKey, AnalyticsKeys.Value.siteSection)
                    map.put(AnalyticsKeys.screenTitle, screenTitle)
                    map.put(AnalyticsKeys.loggedInStatusKey, AnalyticsKeys.Value.loggedInStatus)
                    map.put(AnalyticsKeys.urlPathKey, screenName)
                    MobileCore.trackState(screenName, map)
                    AnalyticsKeys.Value.previousScreen = AnalyticsKeys.accountScreen
                }
            }

            sendData = false

            return@listener true
        }
        // Positions 4, 5 and 10 have no tab of their own, so the account tab is highlighted for
        // them. On BottomNavigationView, setting selectedItemId in code passes through the
        // listener above.
        when (currentItem) {
            0 -> {
                navigation.selectedItemId = R.id.navigation_account
            }
            4, 5, 10 -> navigation.selectedItemId =  R.id.navigation_account
            2 -> navigation.selectedItemId =  R.id.navigation_plus
            1 -> navigation.selectedItemId =  R.id.navigation_discover
        }
        searchResult = intent.extras?.getString("Search Result")
        // post defers the read until after layout, when measuredHeight has a real value. Until
        // then the animations use -1.
        snackbar.post { snackbarHeight = snackbar.measuredHeight.toFloat() }

        // An empty listener makes the banner container clickable, so taps on it are consumed and
        // do not reach the views underneath.
        snackbar_container.setOnClickListener {  }
        use_card.setOnClickListener {
            presenter.useCard()
        }

        layout_backNavigation.setOnClickListener {
            finish()
        }
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    /**
     * The presenter sends these string keys. A key with no matching branch is ignored.
     * BUY_MEMBERSHIP builds the purchase address with the current commonfunction.userToken
     * inserted as a query parameter, and DISCOVER_VIEW restarts this activity at the discover
     * position.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, this)
            "USE_CARD_VIEW" ->{
                val intent = Intent(this, UseCardActivity::class.java)
                startActivity(intent.putExtra(AnalyticsKeys.activityName, AnalyticsKeys.mainScreen))
            }
            "DISCOVER_VIEW" -> startFromModal(screenName, this, true, 1)
            "ADD_CARD_VIEW" -> AddCardActivity.startAsModal(screenName, this)
            "BACKGROUND" -> moveTaskToBack(true)
            "BUY_MEMBERSHIP" -> WebViewActivity.openUrl(screenName, this, "https://shop.example/purchase.php?source=APP&userToken=${commonfunction.userToken}", pageHeaderOption = 0, webPageName = "Buy Card")
        }
    }

    /**
     * changeFragment runs on every resume, not only the first, which reapplies the saved position
     * after returning from another activity. screenName is updated only for the three tab
     * positions; for 4, 5 and 10 it keeps its previous value. This all happens before
     * super.onResume() runs.
     */
    override fun onResume() {
        changeFragment(currentItem)

        when (currentItem) {
          0 -> {
              screenName = AnalyticsKeys.accountScreen
          }
          1 -> {
              screenName = AnalyticsKeys.discoverScreen
          }
          2 -> {
              screenName = AnalyticsKeys.plusScreen
          }
        }
        super.onResume()
        presenter.handleOfflinePopup(applicationContext)
    }

    override fun isLocationEnabled(): Boolean = !presenter.displayLocationEnabled()

    override fun getPermission(): Permissions = presenter.permission

    override fun showInvalidCardPopup() {
        // The first action opens the purchase page and the second opens the add-card screen.
        DialogFactory.showInvalidCardPopup(this, { navigateTo("BUY_MEMBERSHIP") }, { navigateTo("ADD_CARD_VIEW") })
    }

    override val location: Location? get() {
        return this
    }

    /**
     * Only the GPS provider is checked. A device with network-based location on but GPS off
     * returns false.
     */
    override fun isGPSEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * The cancel action is an empty lambda, so declining just closes the dialog.
     */
    override fun showNotLoggedInPopup() {
        DialogFactory.showMessage(this,
                getString(R.string.details_not_logged_in_title),
                getString(R.string.details_not_logged_in_message),
                { navigateTo("LOGIN_VIEW") },
                {},
                getString(R.string.login),
                getString(R.string.cancel))
    }

    /**
     * The visibility check means repeated offline reports do not restart the animation. The banner
     * slides up from snackbarHeight below its resting place over 600 ms. If it measured 120 px, it
     * starts 120 px lower and ends at 0; before measurement it moves only 1 px. fillAfter keeps it
     * at the final position.
     */
    override fun showOfflinePopup() {
        if (snackbar.visibility == View.INVISIBLE){
            val animate = TranslateAnimation(0F, 0F, snackbarHeight , 0F)
            animate.duration = 600
            animate.fillAfter = true
            snackbar_container.visibility = View.VISIBLE
            snackbar.visibility = View.VISIBLE
            snackbar.animation = animate
        }
    }

    /**
     * This mirrors showOfflinePopup: the banner slides down by its own height over 400 ms. The
     * container becomes GONE at once, without waiting for the animation to finish.
     */
    override fun hideOfflinePopup() {
        if (snackbar.visibility == View.VISIBLE) {
            val animate = TranslateAnimation(0F, 0F, 0F, snackbarHeight)
            animate.duration = 400
            animate.fillAfter = true
            snackbar.visibility = View.INVISIBLE
            snackbar.animation = animate
            snackbar_container.visibility = View.GONE
        }
    }
}
