/*
 * Wraps one private SharedPreferences file so that callers read and write strings by plain names,
 * while only hashed names and sealed values reach the disk. The derived key bytes feed both the
 * cipher and the name hash. The secret and salt must therefore stay the same across runs, or
 * earlier entries can no longer be found or opened.
 */
package uk.co.evvilor.app.storage.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The obscured store behind Preferences (token, customer, membership, images, terms). A key from
 * the secret and salt (PBKDF2) seals each value with AES-GCM under a fresh IV, and each key name
 * is replaced by its HMAC, so the XML file holds neither in clear text.
 */
class SecurePreferences(context: Context, secret: String, salt: String) {

    private val store: SharedPreferences =
        context.getSharedPreferences("dcg_secure_preferences", Context.MODE_PRIVATE)

    /**
     * The 512 derived bits are split below: bytes 0–31 become the AES-256 key and bytes 32–63 the
     * HMAC key. The 10000 iterations run once, when the object is built.
     */
    private val keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(secret.toCharArray(), salt.toByteArray(), 10000, 512)).encoded
    private val cipherKey = SecretKeySpec(keyBytes, 0, 32, "AES")
    private val nameKey = SecretKeySpec(keyBytes, 32, 32, "HmacSHA256")
    private val random = SecureRandom()

    /**
     * A missing entry yields defValue. A stored value whose tag fails to verify makes doFinal
     * throw rather than return.
     */
    fun getString(key: String, defValue: String?): String? =
        store.getString(obscureKey(key), null)?.let { reveal(it) } ?: defValue

    fun edit() = Editor(store.edit())

    inner class Editor(private val editor: SharedPreferences.Editor) {
        fun putString(key: String, value: String): Editor {
            editor.putString(obscureKey(key), seal(value))
            return this
        }

        fun remove(key: String): Editor {
            editor.remove(obscureKey(key))
            return this
        }

        fun clear(): Editor {
            editor.clear()
            return this
        }

        fun apply() = editor.apply()
    }

    /**
     * The same name always maps to the same Base64 string, which is what lets reads and removals
     * find an entry written earlier.
     */
    private fun obscureKey(key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(nameKey)
        return encode(mac.doFinal(key.toByteArray()))
    }

    private fun seal(value: String): String {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, cipherKey, GCMParameterSpec(128, iv))
        // Stored layout: the 12-byte IV, then the ciphertext with its 16-byte tag, all in Base64
        // without line breaks. reveal splits it at byte 12.
        return encode(iv + cipher.doFinal(value.toByteArray()))
    }

    private fun reveal(sealed: String): String {
        val bytes = Base64.decode(sealed, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, cipherKey, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
