package uk.co.evvilor.app

import uk.co.evvilor.app.storage.prefs.Preferences

/**
 * Holds the injected Preferences; EvviLorApp reads them through it.
 */
class MainAppPresenter(val preferences: Preferences)
