/*
 * Returns an empty parameter map whose values are typed nullable.
 */
package uk.co.evvilor.app.di

object Presenter29EmptyParams1 : Function0<Map<String, Any?>> {

    override fun invoke(): Map<String, Any?> = emptyMap()
}
