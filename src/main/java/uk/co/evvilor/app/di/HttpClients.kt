package uk.co.evvilor.app.di

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber
import uk.co.evvilor.app.storage.prefs.Preferences

/** Logs each request and response body through Timber. */
fun createHttpLogger(): Interceptor =
    HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Timber.d(it) })
        .setLevel(HttpLoggingInterceptor.Level.BODY)

/** Sends the service key and, once the user has logged in, the user's token on every call. */
fun createOkHttpClient(interceptor: Interceptor, apiKey: String, preferences: Preferences): OkHttpClient =
    OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().header("x-api-key", apiKey)
            preferences.getUsersToken()?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }
        .addInterceptor(interceptor)
        .build()

/** The event service takes its own key and no user token. */
fun createOkHttpClientEvent(interceptor: Interceptor, apiKey: String): OkHttpClient =
    OkHttpClient.Builder()
        .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("x-api-key", apiKey).build()) }
        .addInterceptor(interceptor)
        .build()

/** The account-deletion service gets the logger only. */
fun createOkHttpClientDeleteAccount(interceptor: Interceptor): OkHttpClient =
    OkHttpClient.Builder().addInterceptor(interceptor).build()
