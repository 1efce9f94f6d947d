/*
 * Pairs a personal and a business Usage; both are mutable and non-null.
 */
package uk.co.evvilor.app.model

import uk.co.evvilor.app.Usage

data class UsageTypes(
  var personal: Usage,
  var business: Usage
)
