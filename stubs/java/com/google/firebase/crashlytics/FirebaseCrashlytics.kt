// Stand-in for Firebase Crashlytics (not served here): only the members the app calls. No report is
// made or sent: each call is recorded in `calls` (one instance per application), and the collection
// setting is kept in the application's SharedPreferences as the real one keeps it across launches.
package com.google.firebase.crashlytics

import android.app.ActivityThread
import android.app.Application
import android.content.Context

class FirebaseCrashlytics private constructor(private val app: Application) {
    private val prefs = app.getSharedPreferences("firebase_crashlytics", Context.MODE_PRIVATE)
    val calls = mutableListOf<String>()
    val isCollectionEnabled get() = prefs.getBoolean("collectionEnabled", true)

    fun deleteUnsentReports() {
        calls.add("deleteUnsentReports()")
    }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        calls.add("setCrashlyticsCollectionEnabled($enabled)")
        prefs.edit().putBoolean("collectionEnabled", enabled).apply()
    }

    companion object {
        private var instance: FirebaseCrashlytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseCrashlytics {
            val app = ActivityThread.currentApplication()
            return instance?.takeIf { it.app === app } ?: FirebaseCrashlytics(app).also { instance = it }
        }
    }
}
