/*
 * Deferred registry lookup: each invoke calls beanRegistry.searchByName with the stored name and
 * the fixed DcgWebServiceLogin class.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class NamedBeans6(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, uk.co.evvilor.app.network.DcgWebServiceLogin::class)
}
