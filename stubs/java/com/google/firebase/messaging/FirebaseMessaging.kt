// Stand-in for Firebase Cloud Messaging's client: only the members the app calls. The served
// firebase-messaging 22.0.0 can't hand out a token without Google's servers, which can't be reached
// here, so this one makes a random token on the device and keeps it in the application's
// SharedPreferences until deleteToken().
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseMessaging private constructor(private val prefs: SharedPreferences) {

    val token: Task<String>
        get() = synchronized(FirebaseMessaging::class.java) {
            val token = prefs.getString(KEY, null) ?: newToken().also { prefs.edit().putString(KEY, it).apply() }
            Tasks.forResult(token)
        }

    fun deleteToken(): Task<Void> {
        synchronized(FirebaseMessaging::class.java) { prefs.edit().remove(KEY).apply() }
        return Tasks.forResult(null)
    }

    companion object {
        private const val KEY = "token"

        @JvmStatic
        fun getInstance() = FirebaseMessaging(
            ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
        )

        private fun newToken(): String {
            val bytes = ByteArray(48)
            SecureRandom().nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }
}
