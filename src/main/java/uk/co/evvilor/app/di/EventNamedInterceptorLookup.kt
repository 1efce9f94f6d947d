package uk.co.evvilor.app.di

import okhttp3.Interceptor
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

// Finds the Interceptor definitions registered under the given name.
class EventNamedInterceptorLookup(
    private val context: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    /**
     * Matches both the name and the Interceptor type; an empty list means no such definition
     * exists.
     */
    override fun invoke(): List<BeanDefinition<*>> {
        return this.context.beanRegistry.searchByName(name, Interceptor::class)
    }
}
