/*
 * Card-use event that needs only eventTime; the nullable ids default to empty strings and type to
 * null.
 */
package uk.co.evvilor.app.model

import java.util.Date

data class UseCard(
  val membershipNumber: String? = "",
  val restaurantReference: String? = "",
  val eventTime: Date,
  val type: String? = null
)
