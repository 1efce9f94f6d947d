/*
 * Builds a membership presenter from a Koin parameter provider. It takes the view from the
 * provider, then resolves the schedulers, the login web service and the preferences from the Koin
 * context. It passes all four to MembershipPresenter in that order.
 */
package uk.co.evvilor.app.di


import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.membership.MembershipContract
import uk.co.evvilor.app.ui.membership.MembershipPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class MembershipPresenterFactory(private val context: Context)
    : Function1<ParameterProvider, MembershipContract.Presenter>
{
    override fun invoke(param: ParameterProvider): MembershipContract.Presenter {
        // The cast throws ClassCastException if the value under this key is not a
        // MembershipContract.View, so callers must store the view under exactly this key.
        val view = param.get("MEMBERSHIP_VIEW") as MembershipContract.View

        val schedulersContext = context.koinContext
        val schedulersClass = RxSchedulers::class
        // Each lookup gives its registry-search object the same context and class that it
        // resolves, so candidate definitions match the requested type.
        val schedulers = schedulersContext.resolveInstance<RxSchedulers>(
            schedulersClass, KoinDefaultParams3, KoinRegistryAll4(schedulersContext, schedulersClass))

        val loginContext = context.koinContext
        val loginClass = DcgWebServiceLogin::class
        val login = loginContext.resolveInstance<DcgWebServiceLogin>(
            loginClass, KoinDefaultParams7, KoinRegistryAll8(loginContext, loginClass))

        val preferencesContext = context.koinContext
        val preferencesClass = Preferences::class
        val preferences = preferencesContext.resolveInstance<Preferences>(
            preferencesClass, KoinDefaultParams11, KoinRegistryAll12(preferencesContext, preferencesClass))

        return MembershipPresenter(
            view,
            schedulers,
            login,
            preferences)
    }
}
