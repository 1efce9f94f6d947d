/*
 * Registers the screen presenters with the Koin container: applying the module to a context
 * appends one bean definition per presenter type to that context's definition list. Each entry
 * pairs a lookup type with a definition object built from the same context, and the container
 * calls that object later to create the presenter. Most lookup types are a contract's Presenter
 * interface, so consumers depend on the interface and get whatever the definition returns. All
 * entries are non-singleton. Apart from the definition and bean objects themselves, nothing is
 * built while this module runs.
 */
package uk.co.evvilor.app.di

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context
import uk.co.evvilor.app.MainAppPresenter
import uk.co.evvilor.app.ui.addcard.AddCardContract
import uk.co.evvilor.app.ui.apphome.AppHomeContract
import uk.co.evvilor.app.ui.cookiesbanner.CookiesContract
import uk.co.evvilor.app.ui.details.DiscoverDetailsContract
import uk.co.evvilor.app.ui.forgotten.ForgottenPswContract
import uk.co.evvilor.app.ui.login.LoginContract
import uk.co.evvilor.app.ui.loginsignup.LoginSignupContract
import uk.co.evvilor.app.ui.main.MainContract
import uk.co.evvilor.app.ui.main.account.AccountContract
import uk.co.evvilor.app.ui.main.accountdeletion.AccountDeletionContract
import uk.co.evvilor.app.ui.main.discover.DiscoverPresenter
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

/**
 * Because the object is a function from Context to Unit, it can be passed wherever a module
 * function of that shape is expected. Applying it to a context adds its definitions to that
 * context and returns nothing.
 */
object PresenterModule : (Context) -> Unit {

  /**
   * Every add call sets isSingleton to false, so the container calls the definition again for each
   * request. Two screens that ask for the same presenter type therefore get separate instances.
   * Each definition object is constructed once, here, with the registering context. Nothing in
   * this method checks for existing entries, so invoking it twice on one context adds every entry
   * twice.
   */
  override fun invoke(context: Context) {

    // SplashPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        SplashContract.Presenter::class,
        isSingleton = false,
        definition = SplashPresenterDefinition(context)
      )
    )

    // MainPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        MainContract.Presenter::class,
        isSingleton = false,
        definition = MainPresenterDefinition(context)
      )
    )

    // DiscoverPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        uk.co.evvilor.app.ui.main.discover.DiscoverContract.Presenter::class,
        isSingleton = false,
        definition = DiscoverPresenterDefinition(context)
      )
    )

    // DiscoverDetailsPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        DiscoverDetailsContract.Presenter::class,
        isSingleton = false,
        definition = DiscoverDetailsPresenterDefinition(context)
      )
    )

    // LoginPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        LoginContract.Presenter::class,
        isSingleton = false,
        definition = LoginPresenterDefinition(context)
      )
    )

    // RestrictionPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        RestrictionContract.Presenter::class,
        isSingleton = false,
        definition = RestrictionPresenterDefinition(context)
      )
    )

    // LoginSignupPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        LoginSignupContract.Presenter::class,
        isSingleton = false,
        definition = LoginSignupPresenterDefinition(context)
      )
    )

    // WelcomePresenter
    context.definitions.add(
      BeanDefinition(
        "",
        WelcomeContract.Presenter::class,
        isSingleton = false,
        definition = WelcomePresenterDefinition(context)
      )
    )

    // WelcomeLocationPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        WelcomeLocationContract.Presenter::class,
        isSingleton = false,
        definition = WelcomeLocationPresenterDefinition(context)
      )
    )

    // PlusPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        PlusContract.Presenter::class,
        isSingleton = false,
        definition = PlusPresenterDefinition(context)
      )
    )

    // CookiesPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        CookiesContract.Presenter::class,
        isSingleton = false,
        definition = CookiesPresenterDefinition(context)
      )
    )

    // AccountPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        AccountContract.Presenter::class,
        isSingleton = false,
        definition = AccountPresenterDefinition(context)
      )
    )

    // MembershipPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        MembershipContract.Presenter::class,
        isSingleton = false,
        definition = MembershipPresenterDefinition(context)
      )
    )

    // AddCardPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        AddCardContract.Presenter::class,
        isSingleton = false,
        definition = AddCardPresenterDefinition(context)
      )
    )

    // SearchPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        SearchContract.Presenter::class,
        isSingleton = false,
        definition = SearchPresenterDefinition(context)
      )
    )

    // SignUpPresenter
    context.definitions.add(
      BeanDefinition(
        "",
        SignUpContract.Presenter::class,
        isSingleton = false,
        definition = SignUpPresenterDefinition(context)
      )
    )

    // UseCard
    context.definitions.add(
      BeanDefinition(
        "",
        UseCardContract.Presenter::class,
        isSingleton = false,
        definition = UseCardPresenterDefinition(context)
      )
    )

    // Forgotten Password
    context.definitions.add(
      BeanDefinition(
        "",
        ForgottenPswContract.Presenter::class,
        isSingleton = false,
        definition = ForgottenPswPresenterDefinition(context)
      )
    )

    // Webview
    context.definitions.add(
      BeanDefinition(
        "",
        WebViewContract.Presenter::class,
        isSingleton = false,
        definition = WebViewPresenterDefinition(context)
      )
    )
    // As with the labelled entries above, the lookup key is the contract's Presenter interface. A
    // request for ViewSavingContract.Presenter returns whatever ViewSavingPresenterDefinition
    // produces.
    context.definitions.add(
      BeanDefinition(
        "",
        ViewSavingContract.Presenter::class,
        isSingleton = false,
        definition = ViewSavingPresenterDefinition(context)
      )
    )
    // MainAccountContract.Presenter is a different key from AccountContract.Presenter, which is
    // registered earlier, and each has its own definition. Requesting one never yields the other's
    // presenter.
    context.definitions.add(
      BeanDefinition(
        "",
        MainAccountContract.Presenter::class,
        isSingleton = false,
        definition = MainAccountPresenterDefinition(context)
      )
    )
    // RecordSavingPresenterDefinition gets the context when this module runs, not when a presenter
    // is requested. The same holds for every other entry.
    context.definitions.add(
      BeanDefinition(
        "",
        RecordSavingContract.Presenter::class,
        isSingleton = false,
        definition = RecordSavingPresenterDefinition(context)
      )
    )
    // This is a factory entry like the rest. A later request for RootedDeviceContract.Presenter
    // gets a new instance, not the one handed out before.
    context.definitions.add(
      BeanDefinition(
        "",
        RootedDeviceContract.Presenter::class,
        isSingleton = false,
        definition = RootedDevicePresenterDefinition(context)
      )
    )
    // The binding for NotificationContract.Presenter. NotificationPresenterDefinition is called
    // once per request.
    context.definitions.add(
      BeanDefinition(
        "",
        NotificationContract.Presenter::class,
        isSingleton = false,
        definition = NotificationPresenterDefinition(context)
      )
    )

    // The binding for AppHomeContract.Presenter. Its presenter is created fresh per request by
    // AppHomePresenterDefinition.
    context.definitions.add(
      BeanDefinition(
        "",
        AppHomeContract.Presenter::class,
        isSingleton = false,
        definition = AppHomePresenterDefinition(context)
      )
    )

    // The binding for MenuContract.Presenter. Like the others, it is not shared between
    // requesters.
    context.definitions.add(
      BeanDefinition(
        "",
        MenuContract.Presenter::class,
        isSingleton = false,
        definition = MenuPresenterDefinition(context)
      )
    )

    // This LocationContract comes from the main screen package. It is a separate key from
    // WelcomeLocationContract.Presenter, registered earlier, and the two never resolve to each
    // other.
    context.definitions.add(
      BeanDefinition(
        "",
        LocationContract.Presenter::class,
        isSingleton = false,
        definition = LocationPresenterDefinition(context)
      )
    )
    // The binding for AccountDeletionContract.Presenter. Every request gets its own instance.
    context.definitions.add(
      BeanDefinition(
        "",
        AccountDeletionContract.Presenter::class,
        isSingleton = false,
        definition = AccountDeletionPresenterDefinition(context)
      )
    )

    // This entry is keyed by the concrete MainAppPresenter class rather than a contract interface.
    // Callers must therefore ask for MainAppPresenter itself to get what
    // MainAppPresenterDefinition builds.
    context.definitions.add(
      BeanDefinition(
        "",
        MainAppPresenter::class,
        isSingleton = false,
        definition = MainAppPresenterDefinition(context)
      )
    )
  }
}
