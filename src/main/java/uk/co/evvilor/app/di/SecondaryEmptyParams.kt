/*
 * Returns an empty parameter map each time this no-argument function is invoked.
 */
package uk.co.evvilor.app.di

internal class SecondaryEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
