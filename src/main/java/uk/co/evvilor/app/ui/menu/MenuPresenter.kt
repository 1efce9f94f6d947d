/*
 * Builds the account side menu and the home tiles from the home configuration in preferences, and
 * turns menu taps into view navigation. The menu list is built once and cached in accountMenuItem,
 * so accountMenuAdapter must run before accountMenuItemClick indexes into it. Rows for home tiles
 * carry their tile position, which onMenuClick passes to getURLFromConfiguration to find the link.
 * A link whose header asks for an external token goes through requestJWTToken, and navigation then
 * happens later in onTokenSuccess or onTokenFailure.
 */
package uk.co.evvilor.app.ui.menu

import android.content.Context
import android.util.Log
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.JwtResponse
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.model.apphome.AppHomeTile
import uk.co.evvilor.app.model.apphome.AppHomeTileLink
import uk.co.evvilor.app.model.apphome.AppHomeTileLinkHeader
import uk.co.evvilor.app.model.menu.Menu
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.pushnotification.FirebaseFunctions
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction
import uk.co.evvilor.app.util.rx.RxSchedulers
import uk.co.evvilor.app.util.rx.applyUiSchedulers

class MenuPresenter(
        view: MenuContract.View,
        private val schedulers: RxSchedulers,
        private val webServiceLogin: DcgWebServiceLogin,
        private val preferences: Preferences
) : AbstractPresenter<MenuContract.View, MenuContract.Presenter>(), MenuContract.Presenter {

    override var view: MenuContract.View = view
    /**
     * Stays empty until accountMenuAdapter fills it; the same list is then reused, so each row's
     * isExpended state lasts for the life of the presenter.
     */
    var accountMenuItem = arrayListOf<Menu>()

    override fun start() {}

    /**
     * The counter matches the list size only on the first configured link, because the fixed tile
     * makes the size start at 1. So that link is added only for logged-in EB users, and every
     * later link is always added. With three links and no EB login, the result is Upgrade plus
     * links two and three.
     */
    override val homeTile: ArrayList<AppHomeTile> get() {
        val homeTileItems = ArrayList<AppHomeTile>()
        homeTileItems.add(AppHomeTile(link = null, mainText = "Upgrade", subText = null, image =null))
        val homeScreenLinks = preferences.homeConfiguration
        if (homeScreenLinks != null) {
            var i = 1;
            // The `!!` throws if a configuration exists but its homeScreenLinks list is null.
            for (appHomeTile: AppHomeTile in homeScreenLinks.homeScreenLinks!!) {
                if(i!=homeTileItems.size||commonfunction.isEBUserLoggedIn(preferences))
                    homeTileItems.add(appHomeTile)

                i++
            }
        }
        return homeTileItems
    }

    /**
     * Unlike homeTile, this keeps every configured link, and a null mainText becomes the text
     * "null".
     */
    fun getHomeTileitem(): ArrayList<String> {
        val homeTileItems = ArrayList<String>()


        val homeScreenLinks = preferences.homeConfiguration
        if (homeScreenLinks != null) {
            for (appHomeTile: AppHomeTile in homeScreenLinks.homeScreenLinks!!) {
                homeTileItems.add(appHomeTile.mainText.toString())
            }
        }
        return homeTileItems
    }

    /**
     * Builds the menu only when the cached list is empty.
     */
    override fun accountMenuAdapter(context: Context): AccountMenuListAdapter {
        if (accountMenuItem.isEmpty()) {
            accountMenuItem = initAccountMenu()
        }
        return AccountMenuListAdapter(context, R.layout.menu_tile_item, accountMenuItem, preferences)
    }

    /**
     * Rows with children flip their expanded flag and return true. Other rows return false after
     * navigating, where APP_HOME_VIEW rows treat subNavigation as a home tile index.
     */
    override fun accountMenuItemClick(context: Context, index: Int): Boolean {
        val account = accountMenuItem[index]
        when {
            account.hasChild->
            {
                accountMenuItem[index].isExpended = !accountMenuItem[index].isExpended
                val accountMenuListAdapter = AccountMenuListAdapter(context, R.layout.menu_tile_item, accountMenuItem, preferences)
                return true
            }
            else->{
                if(account.mainNavigation.equals("APP_HOME_VIEW"))
                    onMenuClick(account.subNavigation)
                else
                    view.navigateToView(account.mainNavigation,"","",account.subNavigation,"");
            }

        }
        return false

    }


    /**
     * Row order sets the indexes that accountMenuItemClick receives, so adding or removing rows
     * shifts every row after them.
     */
    fun initAccountMenu(): ArrayList<Menu> {
        val menu_arr = arrayListOf<Menu>()
        // first item Upgrade Data Assign
        menu_arr.add(Menu("Upgrade", R.drawable.ic_upgrade_icon, true, false, false, -1, "WEB_VIEW_UPGRADE",-1))

        // second item Heading Data Assign
        menu_arr.add(Menu("My Account", R.drawable.account_back_image, true, true, false, -1, "",-1))

        menu_arr.add(Menu("My Details", 0, false, false, false, 1, "DISCOVER_VIEW",0))

        menu_arr.add(Menu("Notifications", 0, false, false, false, 1, "DISCOVER_VIEW",4))

        menu_arr.add(Menu("Our Offers", R.drawable.ic_offer_menu, true, true, false, -1, "DISCOVER_VIEW",5))

        var i=0
        for(item in getHomeTileitem())
        {
            // The post-increment numbers the tile rows 0, 1, 2, and so on, matching each tile's
            // position in homeScreenLinks.
            menu_arr.add(Menu(item, 0, false, false, false, 4, "APP_HOME_VIEW",i++))
        }
        menu_arr.add(Menu("Dining Out Savings", R.drawable.saving_ic_account, true, false, false, -1, "DISCOVER_VIEW",5))
        // third item Help Data Assign

        menu_arr.add(Menu("Help", R.drawable.ic_menu_help, true, true, false, -1, "",-1))
        // After the loop, i equals the number of tiles, so three tiles give 9 here.
        menu_arr.add(Menu("FAQ's", R.drawable.account_back_image, false, false, false, i + 6, "WEB_VIEW_FAQ",-1))

        // forth item Sign out
        menu_arr.add(Menu("Sign Out", 0, true, false, false, -1, "SIGN_OUT",6))

        return menu_arr
    }

    override val appHomeConfiguration: AppHomeConfiguration? get() {
        return preferences.homeConfiguration
    }

    override val userToken: String get() {
        val usersToken = preferences.getUsersToken()
        // A null or empty stored token both come back as "".
        return if (usersToken == null || usersToken.length == 0) "" else usersToken
    }

    override fun onMenuClick(index: Int) {
        val appHomeTileLinks= getURLFromConfiguration(index)
        if(appHomeTileLinks!=null)
        {
            var requiredURL:String?=""
            var viewTo:String="WEB_VIEW"
            var mainText:String=""
            var openviewinitialPosition:Int=-1;
            // This URL opens DISCOVER_VIEW at position 1 with an empty URL, and nothing is
            // substituted into it.
            if(appHomeTileLinks!!.url.equals("gourmetsociety://search"))
            {
                viewTo="DISCOVER_VIEW"
                openviewinitialPosition=1;
            }
            else
            {
                requiredURL=appHomeTileLinks!!.url?.replace("{auth-token}",preferences.getUsersToken().toString())

                val headers : AppHomeTileLinkHeader? =appHomeTileLinks.headers
                // A link with no URL does nothing.
                if(requiredURL==null || requiredURL.length==0)
                    return;
                if(appHomeTileLinks.headers!=null && headers!=null
                        && headers.xAuthToken!=null&&headers.xAuthToken.length!=0)
                {
                    // The token fetch is asynchronous, so this returns now and navigation waits
                    // for the response.
                    if(headers.xAuthToken.equals("{external-auth-token}"))
                    {
                        val authTokenValue: String = "X-Auth-Token"
                        requestJWTToken(requiredURL, authTokenValue, commonfunction.getTileMainText(preferences, index))
                        return;

                    }
                }
                 mainText= commonfunction.getTileMainText(preferences, index)

            }

            // requiredURL is "" on the search branch and holds the substituted URL otherwise.
            view.navigateToView(viewTo, requiredURL!!,"",openviewinitialPosition,mainText);
        }
    }

    /**
     * Returns null only when there is no configuration or the tile has no link. An index past the
     * list throws, and so does a null list or a null tile, through the `!!`.
     */
    fun getURLFromConfiguration(index: Int):AppHomeTileLink?
    {
        var appHomeConfig:AppHomeConfiguration?= appHomeConfiguration

        var link=if( appHomeConfig!=null)
            appHomeConfig!!.homeScreenLinks?.get(index)!!.link
        else
            null;
        return link
    }


    override fun onSignOutPressed() {
        // Stored preferences are cleared before the Firebase call and the move to the splash view.
        preferences.clear()
        commonfunction.setAccountScreenName("")
        FirebaseFunctions.getFirebaseInstanceID(preferences,commonfunction.userEmailAddress())
        view!!.navigateTo("SPLASH_VIEW")
    }

    override fun requestJWTToken(url: String, authToken: String, webPageName: String) {
        // The subscription is handed to addDisposable, and applyUiSchedulers sets which schedulers
        // deliver the result callbacks.
        addDisposable {
            return@addDisposable webServiceLogin.getJWTToken()
                    .applyUiSchedulers(schedulers)
                    .subscribe(
                            { response -> onTokenSuccess(response, url, authToken, webPageName) },
                            { throwable -> onTokenFailure(throwable) })
        }
    }

    /**
     * Any error falls back to view.openExternalUrl, which takes no URL.
     */
    private fun onTokenFailure(throwable: Throwable) {
        // get JWT Token error
        view.openExternalUrl()
    }

    private fun onTokenSuccess(response: JwtResponse, authTokenURL: String, authToken: String, title: String) {
            Log.i("JWT", "JWT received");
            // The header value is authToken, a colon and the JWT, for example "X-Auth-Token:abc".
            view.navigateToView("WEB_VIEW", authTokenURL, authToken + ":" + response.jwt,-1,title)
        }
}
