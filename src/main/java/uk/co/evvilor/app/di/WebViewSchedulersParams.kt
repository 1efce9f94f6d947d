/*
 * Hands back an empty string-keyed parameter map on every invoke.
 */
package uk.co.evvilor.app.di


internal object WebViewSchedulersParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = mapOf()
}
