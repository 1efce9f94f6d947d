package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * Lists the Preferences definitions registered under the given name.
 */
internal class PreferencesByName(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name, Preferences::class)
}
