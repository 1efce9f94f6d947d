/*
 * Supplies an empty parameter map every time it is invoked.
 */
package uk.co.evvilor.app.di

object NoParamsPrefByName : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = mapOf()

}
