/*
 * Decides, from the remote app-home configuration, whether to prompt for an update and which
 * dialog to show. checkUpdate compares the built-in version with the configured minimum and store
 * versions. It then shows a DialogFactory dialog whose buttons call UpdateApp, closeApp or notNow.
 * notNow records the declined store version in commonfunction.flexibleUpdateShown, which
 * checkUpdate reads to skip a flexible prompt already declined. Any exception during the check is
 * swallowed, so no dialog appears.
 */
package uk.co.evvilor.app.forceupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_MULTIPLE_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_DOCUMENT
import android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
import android.net.Uri
import androidx.core.net.toUri
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.apphome.AppHomeConfiguration
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.util.commonfunction
import java.util.Locale

class ForceUpdate {
    companion object {
        /**
         * Opens the store listing by trying the market URI first and then the web URL if no
         * activity resolves it; when neither resolves, nothing is launched.
         */
        private fun UpdateApp(context: Context) {
            val uri: Uri = "market://details?id=uk.co.gourmetsociety".toUri()
            var goToMarket = Intent(ACTION_VIEW, uri)
            // NO_HISTORY keeps the store screen off the back stack once left, and NEW_DOCUMENT
            // with MULTIPLE_TASK open it in its own task.
            goToMarket.addFlags(
                FLAG_ACTIVITY_NO_HISTORY or
                        FLAG_ACTIVITY_NEW_DOCUMENT or
                        FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // Fall back to the web store when no market app can handle the intent
            if (goToMarket.resolveActivity(EvviLorApp.applicationContext().packageManager) != null) {
                context.startActivity(goToMarket)
            } else {
                goToMarket = Intent(
                    ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=uk.co.gourmetsociety")
                )
                if (goToMarket.resolveActivity(context.packageManager) != null) {
                    context.startActivity(goToMarket)
                }
            }
        }

        /**
         * Needs an Activity context, since it is cast directly; finishes that activity and removes
         * its task.
         */
        private fun closeApp(context: Context) =
            (context as Activity).finishAndRemoveTask()

        private fun notNow(
            version: String
        ) {
            // Read by checkUpdate's FLEXIBLE branch, which skips the prompt while this equals the
            // store version.
            commonfunction.flexibleUpdateShown = version
        }

        fun checkUpdate(
            context: Context,
            appHomeConfiguration: AppHomeConfiguration?
        ) {
            try {
                // A null configuration, or one without force_update.android, makes the check do
                // nothing.
                appHomeConfiguration?.let { config ->
                    config.force_update?.android?.let { forceUpdate ->
                        val currentVersion = Version("7.4.2")
                        val lastImmediateVersion = Version(forceUpdate.lastImmediate)

                        val title = "Update v${forceUpdate.playStoreCurrnetVersion} available"

                        // Branches are tried in order, so a build below lastImmediate gets the
                        // blocking prompt whatever updateType says.
                        when {
                            // Force immediate update
                            currentVersion < lastImmediateVersion -> {
                                // Offers only Update or Close App, with isCancel false, so the
                                // user must go to the store or leave.
                                DialogFactory.showPushNotification(
                                    title = title,
                                    message = forceUpdate.alertText,
                                    firstButtonText = context.getString(R.string.Update),
                                    onFirstButtonClick = { UpdateApp(context) },
                                    secondButtonText = context.getString(R.string.Close_App),
                                    onSecondButtonClick = { closeApp(context) },
                                    context = context,
                                    isCancel = false
                                )
                            }
                            // Newer version available in the store
                            currentVersion < Version(forceUpdate.playStoreCurrnetVersion) -> {
                                // Uppercasing with Locale.ROOT makes the match case-insensitive
                                // and locale-independent, so "flexible" becomes "FLEXIBLE"; any
                                // other value shows no dialog.
                                when (forceUpdate.updateType.uppercase(Locale.ROOT)) {
                                    "IMMEDIATE" -> {
                                        DialogFactory.showPushNotification(
                                            title = title,
                                            message = forceUpdate.alertText,
                                            firstButtonText = context.getString(R.string.Update),
                                            onFirstButtonClick = { UpdateApp(context) },
                                            secondButtonText = context.getString(R.string.Close_App),
                                            onSecondButtonClick = { closeApp(context) },
                                            context = context,
                                            isCancel = false
                                        )
                                    }

                                    "FLEXIBLE" -> {
                                        // After Not Now on store version 7.5.0, this stays hidden
                                        // until the store reports a different version string.
                                        if (commonfunction.flexibleUpdateShown != forceUpdate.playStoreCurrnetVersion) {
                                            // Omits isCancel, so dismissal follows DialogFactory's
                                            // default, and offers Not Now instead of Close App.
                                            DialogFactory.showPushNotification(
                                                title = title,
                                                message = forceUpdate.alertText,
                                                firstButtonText = context.getString(R.string.Update),
                                                onFirstButtonClick = { UpdateApp(context) },
                                                secondButtonText = context.getString(R.string.Not_Now),
                                                onSecondButtonClick = {
                                                    notNow(forceUpdate.playStoreCurrnetVersion)
                                                },
                                                context = context
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (e: java.lang.Exception) {
                // Update check failures are ignored
            }
        }
    }
}
