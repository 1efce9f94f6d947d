/*
 * Defers a Koin registry lookup: each invocation passes the stored name and the RestaurantsCache
 * class to searchByName, caching nothing.
 */
package uk.co.evvilor.app.di

import uk.co.evvilor.app.storage.RestaurantsCache
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PresenterSearchByName38(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, RestaurantsCache::class)
}
