/*
 * Registers with Koin an HTTP logging interceptor and the login web service; when the service is
 * first resolved, it pulls that interceptor and the stored preferences from the same context,
 * builds an OkHttp client from them, and sets up Retrofit with a Gson date format.
 */
package uk.co.evvilor.app.di

import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import org.koin.dsl.context.Context
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.evvilor.app.network.DcgWebServiceLogin
import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * Implementing Function1 lets this object be passed wherever a Koin module lambda over Context is
 * expected.
 */
internal object LoginModule : Function1<Context, Unit> {
    override fun invoke(ctx: Context) {
        ctx.bean<Interceptor> { createHttpLogger() }

        ctx.bean<DcgWebServiceLogin> {
            val interceptor = ctx.get<Interceptor>()
            val preferences = ctx.get<Preferences>()

            val okhttp = createOkHttpClient(interceptor, "YOUR_API_KEY", preferences = preferences)

            // Dates are read and written with seconds and a numeric zone offset, such as +0100
            // after the time.
            val gson = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create()

            val builder = Retrofit.Builder()
                    .baseUrl(backendUrl("https://auth.backend.example/"))
                    .client(okhttp)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

            builder.create(DcgWebServiceLogin::class.java)
        }
    }
}
