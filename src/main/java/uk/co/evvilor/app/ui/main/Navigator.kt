package uk.co.evvilor.app.ui.main

interface Navigator {
    /**
     * Takes a screen key string, as used by MainPresenter.
     */
    fun navigateTo(view: String)
}
