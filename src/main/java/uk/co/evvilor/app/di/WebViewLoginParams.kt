/*
 * Produces an empty parameter map whenever it is invoked.
 */
package uk.co.evvilor.app.di


internal object WebViewLoginParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = mapOf()
}
