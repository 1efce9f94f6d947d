// Stand-in for Adobe Experience Platform Mobile SDK v1 (com.adobe.marketing.mobile, not served
// here): only the members the app calls. Nothing is sent: every call is recorded, in order, in
// MobileCore.recorded for tests and the start command to read, and the SDK's state (extensions,
// start, app id, privacy, lifecycle session, configuration, push identifier) is kept. A new
// Application starts a fresh record.
package com.adobe.marketing.mobile

import android.app.Application
import java.util.Collections

enum class LoggingMode { ERROR, WARNING, DEBUG, VERBOSE }

enum class MobilePrivacyStatus { OPT_IN, OPT_OUT, UNKNOWN }

interface AdobeCallback<T> {
    fun call(value: T)
}

object MobileCore {
    /** One call to the SDK: its name, its main argument and its context data. */
    data class Call(val name: String, val value: String? = null, val data: Map<String, String>? = null)

    val recorded: MutableList<Call> = Collections.synchronizedList(mutableListOf())
    val extensions = mutableListOf<String>()
    var application: Application? = null; private set
    var logLevel = LoggingMode.ERROR; private set
    var isStarted = false; private set
    var appId: String? = null; private set
    var privacyStatus = MobilePrivacyStatus.UNKNOWN; private set
    /** True from lifecycleStart to lifecyclePause; a start during a session begins no new one. */
    var isLifecycleRunning = false; private set
    /** The configuration the app has set, and the device's push token as the app last gave it. */
    val configuration = mutableMapOf<String, Any?>()
    var pushIdentifier: String? = null; private set

    @JvmStatic
    fun setApplication(app: Application) {
        if (app !== application) {
            recorded.clear()
            extensions.clear()
            isStarted = false
            appId = null
            privacyStatus = MobilePrivacyStatus.UNKNOWN
            isLifecycleRunning = false
            configuration.clear()
            pushIdentifier = null
        }
        application = app
        recorded.add(Call("setApplication", app.javaClass.name))
    }

    @JvmStatic
    fun setLogLevel(mode: LoggingMode) {
        logLevel = mode
        recorded.add(Call("setLogLevel", mode.name))
    }

    /** Starts the registered extensions, then answers the callback (with no value, as v1 does). */
    @JvmStatic
    fun start(callback: AdobeCallback<Any?>) {
        isStarted = true
        recorded.add(Call("start", extensions.joinToString(",")))
        callback.call(null)
    }

    @JvmStatic
    fun configureWithAppID(id: String) {
        appId = id
        recorded.add(Call("configureWithAppID", id))
    }

    @JvmStatic
    fun setPrivacyStatus(status: MobilePrivacyStatus) {
        privacyStatus = status
        recorded.add(Call("setPrivacyStatus", status.name))
    }

    @JvmStatic
    fun lifecycleStart(data: Map<String, String>?) {
        isLifecycleRunning = true
        recorded.add(Call("lifecycleStart", null, data?.toMap()))
    }

    @JvmStatic
    fun lifecyclePause() {
        isLifecycleRunning = false
        recorded.add(Call("lifecyclePause"))
    }

    @JvmStatic
    fun trackState(state: String, data: Map<String, String>?) {
        recorded.add(Call("trackState", state, data?.toMap()))
    }

    @JvmStatic
    fun trackAction(action: String, data: Map<String, String>?) {
        recorded.add(Call("trackAction", action, data?.toMap()))
    }

    @JvmStatic
    fun updateConfiguration(config: Map<String, Any?>) {
        configuration.putAll(config)
        recorded.add(Call("updateConfiguration", null, config.mapValues { "${it.value}" }))
    }

    @JvmStatic
    fun setPushIdentifier(token: String?) {
        pushIdentifier = token
        recorded.add(Call("setPushIdentifier", token))
    }

    @JvmStatic
    fun collectPii(data: Map<String, String>) {
        recorded.add(Call("collectPii", null, data.toMap()))
    }

    internal fun register(extension: String) {
        extensions.add(extension)
        recorded.add(Call("registerExtension", extension))
    }
}

object Identity {
    @JvmStatic fun registerExtension() = MobileCore.register("Identity")
}

object Lifecycle {
    @JvmStatic fun registerExtension() = MobileCore.register("Lifecycle")
}

object Analytics {
    @JvmStatic fun registerExtension() = MobileCore.register("Analytics")
}

object UserProfile {
    @JvmStatic fun registerExtension() = MobileCore.register("UserProfile")
}

object Signal {
    @JvmStatic fun registerExtension() = MobileCore.register("Signal")
}
