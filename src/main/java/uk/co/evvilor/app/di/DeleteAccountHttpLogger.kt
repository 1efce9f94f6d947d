/*
 * Koin factory that ignores its parameters and returns whatever createHttpLogger builds as an
 * Interceptor.
 */
package uk.co.evvilor.app.di

import okhttp3.Interceptor
import org.koin.dsl.context.ParameterProvider

internal object DeleteAccountHttpLogger : (ParameterProvider) -> Interceptor {
    override fun invoke(it: ParameterProvider): Interceptor {
        return createHttpLogger()
    }
}
