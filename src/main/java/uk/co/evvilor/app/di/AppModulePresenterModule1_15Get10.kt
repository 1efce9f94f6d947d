/*
 * Looks up bean definitions in the Koin registry that are registered under the stored name and
 * match DcgWebServiceRestaurants. The registry is queried again on each invoke.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgWebServiceRestaurants

class AppModulePresenterModule1_15Get10(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, DcgWebServiceRestaurants::class)
}
