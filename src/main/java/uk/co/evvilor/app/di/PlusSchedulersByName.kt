package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.util.rx.RxSchedulers

/**
 * Finds the scheduler definitions registered under the given name.
 */
class PlusSchedulersByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        // Matches only RxSchedulers definitions carrying this name. Other types with the same name
        // are excluded.
        return koinContext.beanRegistry.searchByName(name, RxSchedulers::class)
    }
}
