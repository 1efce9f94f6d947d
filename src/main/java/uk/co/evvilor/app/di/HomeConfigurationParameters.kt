/*
 * Supplies an empty parameter map when the home configuration is resolved.
 */
package uk.co.evvilor.app.di

internal object HomeConfigurationParameters : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
