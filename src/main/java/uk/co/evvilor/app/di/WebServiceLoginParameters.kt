/*
 * Supplies an empty parameter map when the web service login is resolved.
 */
package uk.co.evvilor.app.di

internal object WebServiceLoginParameters : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
