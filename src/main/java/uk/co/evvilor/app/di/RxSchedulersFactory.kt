/*
 * Supplies the RxSchedulers definition. It ignores its parameters and returns a new AppSchedulers
 * on each call.
 */
package uk.co.evvilor.app.di

import org.koin.dsl.context.ParameterProvider
import uk.co.evvilor.app.util.rx.AppSchedulers
import uk.co.evvilor.app.util.rx.RxSchedulers

object RxSchedulersFactory : (ParameterProvider) -> RxSchedulers {
  override fun invoke(params: ParameterProvider): RxSchedulers = AppSchedulers()
}
