/*
 * Defers a registry search for DcgWebServiceRestaurants definitions bound to the given name. The
 * type is fixed here, and only the name varies.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.network.DcgWebServiceRestaurants

class PresenterModule4SearchByNameRestaurants10(
  private val koinContext: KoinContext,
  private val name: String
) : () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> =
      koinContext.beanRegistry.searchByName(name, DcgWebServiceRestaurants::class)
}
