/*
 * Finds bean definitions of type RxSchedulers registered under the given name. The context's bean
 * registry is queried again on each invoke.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.util.rx.RxSchedulers

internal class SchedulersSpareBeans(private val context: KoinContext,
                                    private val name: String) :
        Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry
            .searchByName(name, RxSchedulers::class)
}
