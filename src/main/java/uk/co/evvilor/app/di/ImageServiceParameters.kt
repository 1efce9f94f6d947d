/*
 * Supplies an empty parameter map when the image service is resolved.
 */
package uk.co.evvilor.app.di

internal object ImageServiceParameters : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
