/*
 * Lets the presenter give each row its own tap handler.
 */
package uk.co.evvilor.app.ui.main.discover

abstract class RestaurantsListOnClickListener {
    abstract fun clicked()
}
