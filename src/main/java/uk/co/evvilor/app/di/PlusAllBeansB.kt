package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

/**
 * Finds every definition registered for the given class.
 */
class PlusAllBeansB(private val koinContext: KoinContext, private val kClass: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        // Ignores names, so every definition for the class is returned, however many exist.
        return koinContext.beanRegistry.searchAll(kClass)
    }
}
