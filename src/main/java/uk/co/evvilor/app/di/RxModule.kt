/*
 * Registers RxSchedulers as a singleton, so every consumer shares the one AppSchedulers that
 * RxSchedulersFactory returns. It logs a warning only when a Timber tree is planted.
 */
package uk.co.evvilor.app.di

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context
import timber.log.Timber
import uk.co.evvilor.app.util.rx.RxSchedulers

object RxModule : (Context) -> Unit {

  override fun invoke(context: Context) {

    // RxSchedulers
    context.definitions.add(
      BeanDefinition(
        "",
        RxSchedulers::class,
        isSingleton = true,
        definition = RxSchedulersFactory
      )
    )

    if (Timber.treeCount() > 0) Timber.w(null as Throwable?, "[KOIN] Built Schedulers Module")
  }
}
