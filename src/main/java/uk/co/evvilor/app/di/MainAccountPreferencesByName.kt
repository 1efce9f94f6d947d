/*
 * Looks up the registry's bean definitions for Preferences that were registered under the name
 * given at construction, each time it is invoked.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.storage.prefs.Preferences

internal class MainAccountPreferencesByName(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            context.beanRegistry.searchByName(name, Preferences::class)
}
