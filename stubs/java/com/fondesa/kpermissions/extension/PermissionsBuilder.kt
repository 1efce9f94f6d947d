// Stand-in for KPermissions (com.fondesa.kpermissions, not served here): only the members the app
// calls. send() asks the system through a headless fragment (Fragment.requestPermissions), so the
// answer comes back to it. Listeners hear: accepted; denied; permanently denied (denied while the
// system would show no rationale); and, when the system says a rationale is due, the rationale with
// a nonce whose use() asks.
package com.fondesa.kpermissions.extension

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.permissionsBuilder(vararg permissions: String) = PermissionRequestBuilder(this, arrayOf(*permissions))

class PermissionRequestBuilder(private val activity: FragmentActivity, private val permissions: Array<String>) {
    fun build() = PermissionRequest(activity, permissions)
}

class PermissionNonce internal constructor(private val ask: () -> Unit) {
    private var used = false

    fun use() {
        if (!used) {
            used = true
            ask()
        }
    }
}

class PermissionRequest(private val activity: FragmentActivity, private val permissions: Array<String>) {
    private var accepted: ((Array<String>) -> Unit)? = null
    private var denied: ((Array<String>) -> Unit)? = null
    private var permanentlyDenied: ((Array<String>) -> Unit)? = null
    private var rationale: ((Array<String>, PermissionNonce) -> Unit)? = null

    /**
     * Each setter here keeps one listener of its kind, and a second call replaces the first, while
     * KPermissions adds every listener to a list so that all of them hear the result.
     */
    fun acceptedListener(listener: (Array<String>) -> Unit) { accepted = listener }
    fun deniedListener(listener: (Array<String>) -> Unit) { denied = listener }
    fun permanentlyDeniedListener(listener: (Array<String>) -> Unit) { permanentlyDenied = listener }
    fun rationaleListener(listener: (Array<String>, PermissionNonce) -> Unit) { rationale = listener }

    fun send() {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        val explain = rationale
        when {
            missing.isEmpty() -> accepted?.invoke(permissions)
            explain != null && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                explain(missing.toTypedArray(), PermissionNonce { ask(missing.toTypedArray()) })
            else -> ask(missing.toTypedArray())
        }
    }

    private fun ask(missing: Array<String>) {
        val fragment = PermissionFragment()
        fragment.onResult = { asked, results ->
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            val refused = asked.filterIndexed { i, _ -> results.getOrNull(i) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
            when {
                refused.isEmpty() -> accepted?.invoke(permissions)
                refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> permanentlyDenied?.invoke(refused)
                else -> denied?.invoke(refused)
            }
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, "kpermissions").commitNow()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(missing, 86)
    }
}

/** Headless fragment that receives the system's answer. */
class PermissionFragment : Fragment() {
    internal var onResult: ((Array<String>, IntArray) -> Unit)? = null

    @Deprecated("Fragment's permission callback, as the request uses it")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        onResult?.invoke(permissions, grantResults)
    }
}
