/*
 * Checks that every screen presenter can be resolved from the Koin context the application starts.
 * Each presenter is resolved with a view double passed under the parameter name that presenter's
 * definition reads. For each one the test checks that the result has the expected presenter type
 * and that it keeps the exact view it was given. The view doubles are dynamic proxies, so the test
 * needs no real activity. It ends by resolving the app presenter and the login web service
 * directly.
 */
package uk.co.evvilor.app.di

import java.lang.reflect.Proxy
import kotlin.reflect.KClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import uk.co.evvilor.app.MainAppPresenter
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.ui.addcard.AddCardContract
import uk.co.evvilor.app.ui.apphome.AppHomeContract
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.cookiesbanner.CookiesContract
import uk.co.evvilor.app.ui.details.DiscoverDetailsContract
import uk.co.evvilor.app.ui.forgotten.ForgottenPswContract
import uk.co.evvilor.app.ui.login.LoginContract
import uk.co.evvilor.app.ui.loginsignup.LoginSignupContract
import uk.co.evvilor.app.ui.main.MainContract
import uk.co.evvilor.app.ui.main.Navigator
import uk.co.evvilor.app.ui.main.account.AccountContract
import uk.co.evvilor.app.ui.main.accountdeletion.AccountDeletionContract
import uk.co.evvilor.app.ui.main.discover.DiscoverContract
import uk.co.evvilor.app.ui.main.location.LocationContract
import uk.co.evvilor.app.ui.main.mainaccount.MainAccountContract
import uk.co.evvilor.app.ui.main.notification.NotificationContract
import uk.co.evvilor.app.ui.main.plus.PlusContract
import uk.co.evvilor.app.ui.main.viewsaving.ViewSavingContract
import uk.co.evvilor.app.ui.membership.MembershipContract
import uk.co.evvilor.app.ui.menu.MenuContract
import uk.co.evvilor.app.ui.recordsaving.RecordSavingContract
import uk.co.evvilor.app.ui.rectriction.RestrictionContract
import uk.co.evvilor.app.ui.rooteddevice.RootedDeviceContract
import uk.co.evvilor.app.ui.search.SearchContract
import uk.co.evvilor.app.ui.signup.SignUpContract
import uk.co.evvilor.app.ui.splash.SplashContract
import uk.co.evvilor.app.ui.usecard.UseCardContract
import uk.co.evvilor.app.ui.webview.WebViewContract
import uk.co.evvilor.app.ui.welcome.WelcomeContract
import uk.co.evvilor.app.ui.welcome.WelcomeLocationContract

// Koin as EvviLorApp starts it from the manifest (appModules + remoteDataSourceModules).
@RunWith(RobolectricTestRunner::class)
class PresenterInjectionTest {

    /** A view double: every call answers the return type's default. */
    private fun double(view: KClass<*>): Any = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(view.java, Navigator::class.java)
    ) { _, method, _ ->
        when (method.returnType) {
            // A Java proxy that returns null from a method with a primitive return type throws a
            // NullPointerException, so each primitive type gets its zero or false.
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            java.lang.Double.TYPE -> 0.0
            // Text-returning view methods get an empty string. Every other return type gets null.
            String::class.java -> ""
            else -> null
        }
    }

    @Test
    fun everyInjectedPresenterResolvesWithTheViewItIsHanded() {
        // This is the context created when Robolectric starts the application, with the modules
        // that application registers.
        val koin = StandAloneContext.koinContext
        // Each triple holds the presenter type to look up, the parameter name its definition
        // expects, and the view interface the double must implement.
        listOf(
            Triple(SplashContract.Presenter::class, "SPLASH_VIEW", SplashContract.View::class),
            Triple(MainContract.Presenter::class, "MAIN_VIEW", MainContract.View::class),
            Triple(DiscoverContract.Presenter::class, "DISCOVER_VIEW", DiscoverContract.View::class),
            Triple(DiscoverDetailsContract.Presenter::class, "DISCOVER_DETAILS_VIEW", DiscoverDetailsContract.View::class),
            Triple(LoginContract.Presenter::class, "LOGIN_VIEW", LoginContract.View::class),
            Triple(RestrictionContract.Presenter::class, "RESTRICTION_VIEW", RestrictionContract.View::class),
            Triple(LoginSignupContract.Presenter::class, "LOGIN_SIGNUP_VIEW", LoginSignupContract.View::class),
            Triple(WelcomeContract.Presenter::class, "WELCOME_VIEW", WelcomeContract.View::class),
            Triple(WelcomeLocationContract.Presenter::class, "WELCOME_LOCATION_VIEW", WelcomeLocationContract.View::class),
            Triple(PlusContract.Presenter::class, "PLUS_VIEW", PlusContract.View::class),
            Triple(CookiesContract.Presenter::class, "BANNER_VIEW", CookiesContract.View::class),
            Triple(AccountContract.Presenter::class, "ACCOUNT_VIEW", AccountContract.View::class),
            Triple(MembershipContract.Presenter::class, "MEMBERSHIP_VIEW", MembershipContract.View::class),
            Triple(AddCardContract.Presenter::class, "ADD_CARD_VIEW", AddCardContract.View::class),
            Triple(SearchContract.Presenter::class, "SEARCH_VIEW", SearchContract.View::class),
            Triple(SignUpContract.Presenter::class, "SIGN_UP_VIEW", SignUpContract.View::class),
            Triple(UseCardContract.Presenter::class, "USE_CARD_VIEW", UseCardContract.View::class),
            Triple(ForgottenPswContract.Presenter::class, "FORGOTTEN_PSW", ForgottenPswContract.View::class),
            Triple(WebViewContract.Presenter::class, "WEB_VIEW", WebViewContract.View::class),
            Triple(ViewSavingContract.Presenter::class, "VIEW_SAVING", ViewSavingContract.View::class),
            Triple(MainAccountContract.Presenter::class, "MAIN_ACCOUNT_VIEW", MainAccountContract.View::class),
            Triple(RecordSavingContract.Presenter::class, "RECORD_SAVING", RecordSavingContract.View::class),
            Triple(RootedDeviceContract.Presenter::class, "ROOTED_DEVICE_VIEW", RootedDeviceContract.View::class),
            Triple(NotificationContract.Presenter::class, "NOTIFICATION_VIEW", NotificationContract.View::class),
            Triple(AppHomeContract.Presenter::class, "APP_HOME", AppHomeContract.View::class),
            Triple(MenuContract.Presenter::class, "MENU_VIEW", MenuContract.View::class),
            Triple(LocationContract.Presenter::class, "LOCATION_VIEW", LocationContract.View::class),
            Triple(AccountDeletionContract.Presenter::class, "DELETION_VIEW", AccountDeletionContract.View::class)
        ).forEach { (key, name, view) ->
            val screen = double(view)
            // The map passes the double under that name. The definition is found by searching the
            // bean registry for the presenter type, and the result is cast later.
            val presenter = koin.resolveInstance<Any>(key, { mapOf(name to screen) }) { koin.beanRegistry.searchAll(key) }
            assertTrue("$name gives a ${key.simpleName}", key.isInstance(presenter))
            // The exact same double must come back from the presenter's view, so the presenter was
            // built with the parameter and not another object.
            assertSame("$name's presenter holds its view", screen, (presenter as BasePresenter<*>).view)
        }
        // The app-level presenter must come with its preferences filled in.
        assertNotNull(koin.get<MainAppPresenter>().preferences)
        assertNotNull(koin.get<DcgWebServiceLogin>())
    }
}
