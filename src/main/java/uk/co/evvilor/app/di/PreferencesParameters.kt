/*
 * Supplies an empty parameter map when the preferences are resolved.
 */
package uk.co.evvilor.app.di

internal object PreferencesParameters : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
