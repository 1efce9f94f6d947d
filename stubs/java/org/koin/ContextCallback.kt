// Stand-in for Koin 0.9's ContextCallback (org.koin is not served here): the listener the app
// registers through StandAloneContext.registerContextCallBack.
package org.koin

interface ContextCallback {
    fun onContextReleased(contextName: String)
}
