/*
 * Supplies an empty parameter map for a lookup that needs none.
 */
package uk.co.evvilor.app.di

private object PresenterModule27EmptyParams2 : () -> Map<String, Any> {
	override fun invoke(): Map<String, Any> = emptyMap()
}
