/*
 * Defers a search of the Koin bean registry for RxSchedulers definitions registered under the
 * given name, run on each invoke.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import uk.co.evvilor.app.util.rx.RxSchedulers

class AccountDeletionSearchByNameSchedulers6(
        private val context: KoinContext,
        private val name: String
) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, RxSchedulers::class)
}
