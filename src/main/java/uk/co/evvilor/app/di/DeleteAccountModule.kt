/*
 * Registers an HTTP logging Interceptor and a Retrofit-built DcgDeleteAccountService in a Koin
 * context. The service's OkHttp client is made from the Interceptor resolved by context.get, so
 * that logger definition must be resolvable when the service is first requested.
 */
package uk.co.evvilor.app.di

import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import org.koin.dsl.context.Context
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.evvilor.app.network.DcgDeleteAccountService

internal object DeleteAccountModule : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.provide("", true, DeleteAccountHttpLogger)
        context.provide("", true) {
            val client = createOkHttpClientDeleteAccount(context.get<Interceptor>())
            // Z in this pattern is a numeric zone offset such as +0000, not a literal letter.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
            // Responses come back as RxJava 2 types and bodies go through the Gson configured
            // above.
            Retrofit.Builder().baseUrl(backendUrl("https://api.example")).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                .create(DcgDeleteAccountService::class.java)
        }
    }
}
