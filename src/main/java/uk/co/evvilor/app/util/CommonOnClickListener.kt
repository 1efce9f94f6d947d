package uk.co.evvilor.app.util

/**
 * Callback for a click
 */
interface CommonOnClickListener {

    /**
     * Called when the click happens
     */
    fun clicked()
}
