/*
 * Finds bean definitions of type Preferences registered under the given name. Each invoke asks the
 * context's bean registry anew.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.storage.prefs.Preferences

internal class WebViewSpareBeansA(private val context: KoinContext,
                                  private val name: String) :
        Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry
            .searchByName(name, Preferences::class)
}
