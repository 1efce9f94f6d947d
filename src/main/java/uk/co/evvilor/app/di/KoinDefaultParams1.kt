/*
 * Returns an empty String-to-Any parameter map each time it is invoked.
 */
package uk.co.evvilor.app.di


object KoinDefaultParams1 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
    }
