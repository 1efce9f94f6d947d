/*
 * Creates a CookiesPresenter from the view passed as the "BANNER_VIEW" parameter and the
 * Preferences looked up in the Koin context given at construction.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.cookiesbanner.CookiesContract
import uk.co.evvilor.app.ui.cookiesbanner.CookiesPresenter

internal class CookiesPresenterFactory(private val context: Context) :
    (ParameterProvider) -> CookiesContract.Presenter {

    override fun invoke(params: ParameterProvider): CookiesContract.Presenter {
        // A value under this key that is not a CookiesContract.View fails the cast with
        // ClassCastException.
        val view = params.get("BANNER_VIEW") as CookiesContract.View
        val appPrefs = context.koinContext.get<Preferences>()

        return CookiesPresenter(view, appPrefs)
    }
}
