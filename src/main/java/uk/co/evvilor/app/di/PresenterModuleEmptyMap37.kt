/*
 * Zero-argument function object that returns an empty map on every call.
 */
package uk.co.evvilor.app.di

import kotlin.jvm.internal.Lambda

object PresenterModuleEmptyMap37 : Lambda<Map<String, Any>>(0), Function0<Map<String, Any>> {
    override operator fun invoke(): Map<String, Any> = emptyMap()
}
