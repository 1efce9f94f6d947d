package uk.co.evvilor.app.ui.search

/**
 * Number of search results handled per page. It is top-level, so the whole package can use it.
 */
const val PAGE_SIZE: Int = 100
