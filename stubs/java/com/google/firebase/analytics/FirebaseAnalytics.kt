// Stand-in for Firebase Analytics (not served here): only the member the app calls. Nothing is
// sent: each call is recorded in `calls` (one instance per application), and the collection setting
// is kept in the application's SharedPreferences as the real one keeps it across launches.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE)
    val calls = mutableListOf<String>()
    val isCollectionEnabled get() = prefs.getBoolean("collectionEnabled", true)

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        calls.add("setAnalyticsCollectionEnabled($enabled)")
        prefs.edit().putBoolean("collectionEnabled", enabled).apply()
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: FirebaseAnalytics(app).also { instance = it }
        }
    }
}
