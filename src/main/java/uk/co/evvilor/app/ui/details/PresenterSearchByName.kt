/*
 * A deferred lookup that returns the Presenter bean definitions registered under the given name in
 * the Koin context.
 */
package uk.co.evvilor.app.ui.details

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal final class PresenterSearchByName(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, DiscoverDetailsContract.Presenter::class)
    }
}
