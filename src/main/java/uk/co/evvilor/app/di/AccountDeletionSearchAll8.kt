/*
 * Defers a search of the Koin bean registry for every definition of the given class. The presenter
 * definition uses it for RxSchedulers.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class AccountDeletionSearchAll8(
        private val context: KoinContext,
        private val kc: KClass<*>
) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(kc)
}
