/*
 * Checks that SecurePreferences, built from a secret and a salt, reads back a stored value only
 * with the same pair, and that its shared preferences file keeps neither the key name nor the
 * value in clear text.
 */
package uk.co.evvilor.app.storage.prefs

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// EvviLorApp is not in the build yet, so the plain Application hosts this test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecurePreferencesTest {

    @Test
    fun obscuredStoreRoundTripsWithoutClearTextInItsFile() {
        val context: Context = RuntimeEnvironment.getApplication()
        SecurePreferences(context, "secret", "salt").edit().putString("user_profile", "token-123").apply()

        assertEquals("token-123", SecurePreferences(context, "secret", "salt").getString("user_profile", null))
        // The same secret with another salt finds nothing under the same key.
        assertNull(SecurePreferences(context, "secret", "other salt").getString("user_profile", null))

        val file = context.getSharedPreferences("dcg_secure_preferences", Context.MODE_PRIVATE).all
        // Exactly one entry after a single put, so no other clear-text entry is written next to
        // it.
        assertEquals(1, file.size)
        for ((key, value) in file) {
            assertFalse(key.contains("user_profile"))
            assertFalse(value.toString().contains("token-123"))
        }

        // Removing by the plain key through the editor deletes the obscured entry as well.
        SecurePreferences(context, "secret", "salt").edit().remove("user_profile").apply()
        assertNull(SecurePreferences(context, "secret", "salt").getString("user_profile", null))
    }
}
