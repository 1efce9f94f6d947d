/*
 * Finds the Preferences bean definitions registered under the stored name, and queries the Koin
 * bean registry anew on every invocation.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

class RootedDevicePreferencesByName(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, Preferences::class)
}
