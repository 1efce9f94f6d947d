/*
 * Builds a Koin lookup that asks the bean registry for DcgEventService definitions registered
 * under one given name.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgEventService

internal class DcgEventServiceByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name, DcgEventService::class)
}
