/*
 * Holds a Koin context and bean name, and when invoked searches the bean registry by that name,
 * limited to the Preferences class.
 */
package uk.co.evvilor.app.di


import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.storage.prefs.Preferences

class KoinRegistryByName10(val context: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, Preferences::class)
}
