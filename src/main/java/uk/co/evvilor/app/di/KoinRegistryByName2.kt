/*
 * Holds a Koin context and bean name, and when invoked searches the bean registry by that name,
 * limited to the RxSchedulers class.
 */
package uk.co.evvilor.app.di


import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.util.rx.RxSchedulers

class KoinRegistryByName2(val context: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, RxSchedulers::class)
}
