/*
 * Supplies an empty parameter map each time it is called.
 */
package uk.co.evvilor.app.di


internal object WebViewSpareParamsB : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = mapOf()
}
