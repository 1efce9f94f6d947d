/*
 * Row click callback; the cuisine presenter's implementations toggle the row's selection.
 */
package uk.co.evvilor.app.ui.main.discover.filters

interface FilterListOnClickListener {
    abstract fun clicked()
}
