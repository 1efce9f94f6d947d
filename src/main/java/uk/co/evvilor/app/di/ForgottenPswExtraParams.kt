package uk.co.evvilor.app.di

import kotlin.jvm.functions.Function0

/**
 * Returns an empty map on every call; it carries no parameters.
 */
internal object ForgottenPswExtraParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = mapOf()
}
