/*
 * Callbacks that AppLifecycleHandler fires on app launch, foreground and background; EvviLorApp
 * implements them.
 */
package uk.co.evvilor.app

interface LifeCycleDelegate {

    fun onAppBackgrounded()

    fun onAppForegrounded()

    fun onAppLaunched()
}
