/*
 * Returns an empty String-to-Any parameter map each time it is invoked.
 */
package uk.co.evvilor.app.di


object KoinDefaultParams7 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
