/*
 * Looks up, each time it is invoked, Koin bean definitions matching both the stored name and the
 * DiscoverUtils class.
 */
package uk.co.evvilor.app.di


import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.ui.main.discover.DiscoverUtils

class DiscoverUtilsByName(private val context: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, DiscoverUtils::class)
    }
}
