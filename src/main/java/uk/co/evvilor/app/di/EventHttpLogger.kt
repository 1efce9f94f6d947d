package uk.co.evvilor.app.di

import okhttp3.Interceptor
import org.koin.dsl.context.ParameterProvider

/**
 * The event module's logger, built like DeleteAccountHttpLogger and LocationHttpLogger.
 */
internal object EventHttpLogger : (ParameterProvider) -> Interceptor {
    override fun invoke(it: ParameterProvider): Interceptor = createHttpLogger()
}
