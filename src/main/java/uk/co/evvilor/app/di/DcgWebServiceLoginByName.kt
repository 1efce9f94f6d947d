/*
 * Gives Koin a search over the bean registry for DcgWebServiceLogin definitions registered under
 * the name given at construction.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.network.DcgWebServiceLogin

internal class DcgWebServiceLoginByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name, DcgWebServiceLogin::class)
}
