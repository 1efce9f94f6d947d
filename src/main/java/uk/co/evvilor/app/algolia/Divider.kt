package uk.co.evvilor.app.algolia

/**
 * Used to divide list items
 */
object Divider
