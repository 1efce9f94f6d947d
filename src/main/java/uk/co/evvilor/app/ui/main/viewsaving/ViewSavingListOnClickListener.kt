package uk.co.evvilor.app.ui.main.viewsaving

/**
 * Not a fun interface, so a Kotlin lambda cannot stand in; callers need an object expression.
 */
interface ViewSavingListOnClickListener{
    abstract fun clicked()
}
