package uk.co.evvilor.app.util

import android.os.Build
import java.io.File

/**
 * Tells whether the device looks rooted, so that the splash screen can send it to the
 * rooted-device screen: a test-keys build, an su binary at a usual path, or `which su` finding one.
 */
object RootUtil {

    private val suPaths = listOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    )

    fun isDeviceRooted(): Boolean = hasTestKeys() || hasSuBinary() || canFindSu()

    private fun hasTestKeys(): Boolean = Build.TAGS?.contains("test-keys") == true

    private fun hasSuBinary(): Boolean = suPaths.any { File(it).exists() }

    private fun canFindSu(): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            process.inputStream.bufferedReader().readLine() != null
        } catch (e: Exception) {
            false
        } finally {
            process?.destroy()
        }
    }
}
