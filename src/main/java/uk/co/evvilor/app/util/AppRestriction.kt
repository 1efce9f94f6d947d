package uk.co.evvilor.app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

class AppRestriction {

    companion object {

        /**
         * Opens the app if installed, otherwise its store page
         * @see [isPackageInstalled]
         * @see [Intent]
         * @see [PackageManager]
         * @see [Context]
         * @see [Uri]
         */
        fun checkApplication(context: Context, packageName: String, pm: PackageManager) {

            val intent: Intent?
            // go to application if installed
            if (isPackageInstalled(packageName, pm)) {
                // This can be null for an installed package with no launcher activity; then only a
                // log line is written.
                intent = pm.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    // starts application without issue
                    context.startActivity(intent)
                } else {
                    Log.i("LaunchFail", "Launch Intent is null for me.")
                }
                // go to store on playstore

            } else {
                val apkUri = "market://details?id=$packageName"
                val play = "http://play.google.com/store/apps/"
                // This points at the store page for packageName.
                val appStoreUri = "${play}details?id=$packageName"

                val apkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(apkUri))
                // NO_HISTORY keeps the store off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                apkIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                            or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                // This is null when no app handles market: links, so the web store page is tried
                // instead. If neither resolves, nothing opens.
                if(apkIntent.resolveActivity(pm) != null){
                    context.startActivity(apkIntent)
                }else{
                    val apkIntentChrome = Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUri))
                    if(apkIntentChrome.resolveActivity(pm) != null){
                        context.startActivity(apkIntentChrome)
                    }
                }
            }

        }

        /**
         * Checks that the package details exist. Returns false if its not installed, but app wont crash
         * @see [PackageManager]
         */
        private fun isPackageInstalled(packagename: String, packageManager: PackageManager): Boolean {
            return try {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packagename, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

}
