/*
 * Creates a menu presenter on each call. The view comes from the call's parameters, while the
 * schedulers, login and preferences are resolved from the Koin context. Each resolution passes the
 * target class, an empty parameter supplier and a supplier that lists every definition registered
 * for that class.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.menu.MenuContract
import uk.co.evvilor.app.ui.menu.MenuPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

// Builds the menu presenter from the view passed as "MENU_VIEW" and dependencies resolved through Koin.
internal class MenuPresenterFactory(private val context: Context) : (ParameterProvider) -> MenuContract.Presenter {
	override fun invoke(params: ParameterProvider): MenuContract.Presenter {
		val view: MenuContract.View = params["MENU_VIEW"]
		val koinContext = context.koinContext
		val schedulersClass = RxSchedulers::class
		// The search supplier is built for each class, so each lookup sees only the definitions of
		// the type it resolves.
		val schedulers: RxSchedulers = koinContext.resolveInstance(schedulersClass, PresenterModule26EmptyParams1,
				PresenterModule26AllByClass(koinContext, schedulersClass))
		val loginClass = DcgWebServiceLogin::class
		val login: DcgWebServiceLogin = koinContext.resolveInstance(loginClass, PresenterModule26EmptyParams2,
				PresenterModule26AllByClass(koinContext, loginClass))
		val preferencesClass = Preferences::class
		val preferences: Preferences = koinContext.resolveInstance(preferencesClass, PresenterModule26EmptyParams3,
				PresenterModule26AllByClass(koinContext, preferencesClass))
		// The argument order must match the presenter's constructor.
		return MenuPresenter(view, schedulers, login, preferences)
	}
}
