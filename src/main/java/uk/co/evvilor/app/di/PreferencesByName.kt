/*
 * When invoked, lists the bean definitions that the Koin registry holds under the given name,
 * limited to the preferences class.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

internal class PreferencesByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, Preferences::class)
    }
}
