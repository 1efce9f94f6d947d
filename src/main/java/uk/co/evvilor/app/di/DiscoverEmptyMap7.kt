/*
 * Supplies an empty parameter map to the DcgWebServiceRestaurants lookup in
 * DiscoverPresenterFactory.
 */
package uk.co.evvilor.app.di

object DiscoverEmptyMap7 : () -> Map<String, Any> {
  override fun invoke(): Map<String, Any> = emptyMap()
}
