/*
 * Gives the notification presenter's Preferences lookup an empty parameter map.
 */
package uk.co.evvilor.app.di

object NotificationEmptyParameters : () -> Map<String, Any> {
  override fun invoke(): Map<String, Any> = emptyMap()
}
