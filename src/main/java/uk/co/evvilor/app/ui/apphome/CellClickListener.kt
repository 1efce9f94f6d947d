/*
 * Callback the carousel adapter uses to report a tapped cell's adapter position.
 */
package uk.co.evvilor.app.ui.apphome

interface CellClickListener {

    fun onCarouselClickListener(position: Int)

}
