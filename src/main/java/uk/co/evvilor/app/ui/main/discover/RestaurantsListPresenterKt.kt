package uk.co.evvilor.app.ui.main.discover

/**
 * View types: the header uses position 0, and restaurant rows use every later position.
 */
const val HEADER = 0
const val ITEM = 1
