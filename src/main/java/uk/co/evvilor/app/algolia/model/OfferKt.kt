package uk.co.evvilor.app.algolia.model

private fun getDefaultDay(): Availability.Day {
  return Availability.Day(false, false)
}

/**
 * All seven days are built with both flags false, plus an empty list.
 */
private fun getDefaultAvailability(): Availability {
  return Availability(
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    getDefaultDay(),
    listOf()
  )
}
