package uk.co.evvilor.app.ui.main

interface Navigator {
    /**
     * Takes a screen key string, as used by MainPresenter.
     */
    fun navigateTo(view: String)

    /** The screen keys that navigateTo implementations match. */
    object Destination {
        const val BUY_MEMBERSHIP = "BUY_MEMBERSHIP"
        const val MEMBERSHIP_VIEW = "MEMBERSHIP_VIEW"
        const val LOGIN_VIEW = "LOGIN_VIEW"
        const val SPLASH_VIEW = "SPLASH_VIEW"
    }
}
