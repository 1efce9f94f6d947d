/*
 * Assembles the record-saving presenter from four arguments. The view is taken from the call's
 * parameters under RECORD_SAVING. Preferences, RxSchedulers and DcgWebServiceLogin are each
 * resolved from the Koin context and passed in that order.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.recordsaving.RecordSavingContract
import uk.co.evvilor.app.ui.recordsaving.RecordSavingPresenter
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class RecordSavingPresenterFactory(private val context: Context) : (ParameterProvider) -> RecordSavingContract.Presenter {

  override fun invoke(params: ParameterProvider): RecordSavingContract.Presenter {
    // This key is RECORD_SAVING, without the _VIEW suffix that the other factories' keys use, so
    // callers must use this exact name.
    val param0 = params.get<uk.co.evvilor.app.ui.recordsaving.RecordSavingContract.View>("RECORD_SAVING")
    val search0 = SearchAllBeans(context.koinContext, Preferences::class)
    val param1 = context.koinContext.resolveInstance(Preferences::class, RecordSavingEmptyParameters, search0) as uk.co.evvilor.app.storage.prefs.Preferences
    // Each dependency gets its own search over all definitions of its type. Every lookup shares
    // the same empty parameter provider.
    val search1 = SearchAllBeans(context.koinContext, RxSchedulers::class)
    val param2 = context.koinContext.resolveInstance(RxSchedulers::class, RecordSavingEmptyParameters, search1) as uk.co.evvilor.app.util.rx.RxSchedulers
    val search2 = SearchAllBeans(context.koinContext, DcgWebServiceLogin::class)
    val param3 = context.koinContext.resolveInstance(DcgWebServiceLogin::class, RecordSavingEmptyParameters, search2) as uk.co.evvilor.app.network.DcgWebServiceLogin
    return RecordSavingPresenter(param0, param1, param2, param3)
  }
}
