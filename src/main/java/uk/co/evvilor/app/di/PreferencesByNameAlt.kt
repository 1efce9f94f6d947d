/*
 * Looks up Koin bean definitions registered under the given name with the Preferences type,
 * querying the registry again on every invocation.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

class PreferencesByNameAlt(
        private val koinContext: KoinContext,
        private val name: String
) : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry
            .searchByName(name, Preferences::class)

}
