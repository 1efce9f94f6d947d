/*
 * When invoked, returns the bean definitions registered under the given name for
 * DcgLocationService, so the registry search waits until it is called.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgLocationService

private class PresenterModule27LocationServiceByName(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
	override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, DcgLocationService::class)
}
