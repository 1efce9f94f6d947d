package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * Finds the preferences definitions registered under the given name.
 */
class PlusPreferencesByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        // Matches only Preferences definitions carrying this name. Other types with the same name
        // are excluded.
        return koinContext.beanRegistry.searchByName(name, Preferences::class)
    }
}
