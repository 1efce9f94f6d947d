/*
 * Wraps the usage listing body, with one ViewSaving per recorded usage.
 */
package uk.co.evvilor.app.model.viewsaving

data class ViewSavingResponse(
    val usages: ArrayList<ViewSaving>
)
