/*
 * Singleton producing an empty String-keyed parameter map whenever it is invoked.
 */
package uk.co.evvilor.app.di


object EmptyParamsC : Function0<Map<String, Any>> {
    override fun invoke() = emptyMap<String, Any>()
}
