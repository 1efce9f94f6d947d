package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Lists the RxSchedulers definitions registered under the given name.
 */
internal class RxSchedulersByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name, RxSchedulers::class)
}
