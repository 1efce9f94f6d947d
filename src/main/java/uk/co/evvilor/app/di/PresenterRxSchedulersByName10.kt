/*
 * Defers a Koin registry lookup of RxSchedulers definitions registered under one name until
 * invoked.
 */
package uk.co.evvilor.app.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import uk.co.evvilor.app.util.rx.RxSchedulers

public class PresenterRxSchedulersByName10(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    /**
     * Each call reads the registry again, so nothing is cached.
     */
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry
        .searchByName(name, RxSchedulers::class)
}
