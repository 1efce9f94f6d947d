package uk.co.evvilor.app.ui.main.discover

const val LOAD_NEXT_PAGE_TRIGGER_OFFSET_FROM_THE_END = 2
/**
 * With this many items, the scroll trigger fires at position 18.
 */
const val PAGE_SIZE = 20
