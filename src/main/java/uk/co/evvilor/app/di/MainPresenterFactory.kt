/*
 * Builds a MainPresenter from the view passed under the "MAIN_VIEW" parameter and two further
 * dependencies that the Koin context resolves by the types the MainPresenter constructor expects.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.main.MainContract
import uk.co.evvilor.app.ui.main.MainPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

class MainPresenterFactory(private val context: Context) : (ParameterProvider) -> MainContract.Presenter {

    override fun invoke(params: ParameterProvider): MainContract.Presenter {
        // The cast throws if this entry is not a MainContract.View.
        val view = params.get("MAIN_VIEW") as MainContract.View
        return MainPresenter(view, context.koinContext.get(), context.koinContext.get())
    }

}
