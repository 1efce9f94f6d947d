/*
 * Supplies an empty parameter map when an event service is resolved.
 */
package uk.co.evvilor.app.di

internal object EventServiceParameters : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
