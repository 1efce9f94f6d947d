/*
 * Manages this device's Firebase Cloud Messaging token. deleteFirebaseInstanceID removes the token
 * on a background thread. getFirebaseInstanceID fetches the token only when the stored messaging
 * permission allows it. It then saves the token in Preferences and hands it to NeolaneFunction
 * registration when the OneTrust NEOLANE permission is granted.
 */
package uk.co.evvilor.app.pushnotification

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import uk.co.evvilor.app.cookies.OneTrustCookies
import uk.co.evvilor.app.cookies.OneTrustFeatureKey
import uk.co.evvilor.app.storage.prefs.Preferences

public class FirebaseFunctions {
    companion object {

        fun deleteFirebaseInstanceID() {

            // The thread is started here and the method returns at once, so callers get no result;
            // an IOException is only logged.
            val thread = Thread {
                try {
                    FirebaseMessaging.getInstance().deleteToken()
                    Log.d("FBData", "Delete Instance ID Success ")
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.d("FBData", "Delete Instance ID Fail ")
                }
            }
            thread.start()
        }


        public fun getFirebaseInstanceID(
            preferences: Preferences,
            userKey: String
        ) {
            // Without this stored permission nothing is fetched or saved and no listener is
            // attached.
            if (preferences.getOTFirebaseMessagingPerssion()) {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener { task ->

                        if (!task.isSuccessful) {
                            Log.w("FBData", "getInstanceId failed", task.exception)
                            // On failure the stored token is left as it was and no registration is
                            // sent.
                            return@OnCompleteListener
                        }

                        // Get new Instance ID token
                        val token = task.result?.toString()!!
                        // The token is saved before the permission check, so it is stored even
                        // when NEOLANE registration is off.
                        preferences.setFirebaseToken(token)

                        // This runs on every successful fetch, whatever the NEOLANE permission
                        // says.
                        NeolaneFunction.setNeolaneSetting()
                        if (OneTrustCookies.getPermissionFromPreference(OneTrustFeatureKey.NEOLANE)) {
                            NeolaneFunction.sendRegistrationToServer(token, userKey)
                        }
                        Log.d("FBData", "Device push token: " + token)
                    })
            }

        }
    }
}
