package uk.co.evvilor.app.ui.main.viewsaving

/**
 * An abstract class, so a Kotlin lambda cannot stand in; callers need an object expression.
 */
abstract class ViewSavingListOnClickListener{
    abstract fun clicked()
}
