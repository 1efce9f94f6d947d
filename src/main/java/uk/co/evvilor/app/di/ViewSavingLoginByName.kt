/*
 * Looks up the registry's bean definitions for DcgWebServiceLogin that were registered under the
 * name given at construction, each time it is invoked.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.network.DcgWebServiceLogin

internal class ViewSavingLoginByName(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            context.beanRegistry.searchByName(name, DcgWebServiceLogin::class)
}
