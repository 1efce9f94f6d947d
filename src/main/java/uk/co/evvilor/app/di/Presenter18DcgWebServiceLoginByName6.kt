/*
 * Finds the Koin bean definitions of type DcgWebServiceLogin that are registered under a given
 * name.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgWebServiceLogin

class Presenter18DcgWebServiceLoginByName6(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * The search uses both the stored name and the class, and it runs on each call.
   */
  override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, DcgWebServiceLogin::class)
}
