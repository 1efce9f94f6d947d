/*
 * Registers EventHttpLogger and a Retrofit-built DcgEventService in a Koin context. The service's
 * OkHttp client takes the resolved Interceptor plus a fixed string argument, so the logger
 * definition must be resolvable before the service is first requested.
 */
package uk.co.evvilor.app.di

import okhttp3.Interceptor
import org.koin.dsl.context.Context
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.evvilor.app.network.DcgEventService

internal object RemoteDataSourceEventModule : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.provide("", true, EventHttpLogger)
        context.provide("", true) {
            val client = createOkHttpClientEvent(
                context.get<Interceptor>(),
                "EVENT_SERVICE_API_KEY"
            )
            Retrofit.Builder().baseUrl(backendUrl("https://event-notification-service.example/")).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                .create(DcgEventService::class.java)
        }
    }
}
