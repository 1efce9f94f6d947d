/*
 * Returns every bean definition in the Koin registry that matches the stored class, regardless of
 * name. The results are recomputed on each invoke.
 */
package uk.co.evvilor.app.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class AppModulePresenterModule1_15Get20(private val koinContext: KoinContext, private val clazz: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
