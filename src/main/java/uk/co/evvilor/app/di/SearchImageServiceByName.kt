/*
 * Searches the bean registry for DcgImageService definitions registered under the given name, and
 * returns the matching list when invoked.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgImageService

class SearchImageServiceByName(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, DcgImageService::class)
}
