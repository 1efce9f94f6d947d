/*
 * Supplies a string-keyed parameter map that is always empty when invoked.
 */
package uk.co.evvilor.app.di

object AppModulePresenterModule1_15Get13 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
