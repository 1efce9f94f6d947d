/*
 * Service that, when the user swipes the app's task away, signs the user out unless remember-me is
 * set, then stops itself.
 */
package uk.co.evvilor.app.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import uk.co.evvilor.app.util.commonfunction

class CloseApplication : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        if(!commonfunction.isRememberMe()) {
            commonfunction.signoutFromApp()
        }
        stopSelf()
    }
}
