package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * The registry is queried on every invoke, so lookups reflect its current contents.
 */
class PresenterSearchAll4(private val context: KoinContext, private val kc: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(kc)
}
