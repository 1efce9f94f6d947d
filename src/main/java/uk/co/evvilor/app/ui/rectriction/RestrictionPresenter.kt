/*
 * Presenter for a restriction screen that reads only from Preferences. One method decides whether
 * the signed-in customer's default membership is active and unexpired. The other looks up a text
 * field in the home configuration's restriction entries by client name. start does nothing, so
 * both answers are worked out afresh on each call from whatever Preferences holds at that moment.
 */
package uk.co.evvilor.app.ui.rectriction

import java.util.Date
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.base.AbstractPresenter
import uk.co.evvilor.app.util.commonfunction

class RestrictionPresenter(
    override var view: RestrictionContract.View,
    private val preferences: Preferences
) : AbstractPresenter<RestrictionContract.View, RestrictionContract.Presenter>(),
    RestrictionContract.Presenter {
    override fun start() {

    }

    /**
     * Returns false unless all of these hold: a token exists, the customer has at least one
     * membership, the default index resolves to one, that membership is active, and its expiry is
     * on or after today's date with the time removed.
     */
    override fun checkMembershipValidation(): Boolean {
        var isMembershipValid = false

        if (preferences.usersToken != null) {
            val membership = preferences.customer?.memberships

            if (membership != null && membership.isNotEmpty()) {
                val selectedMember =
                    commonfunction.getDefaultMembershipIndex(
                        preferences.customer,
                        preferences.defaultMembershup
                    )

                // getOrNull turns an out-of-range index into null, so a bad stored default yields
                // false instead of throwing.
                val membershipModal = preferences.customer?.memberships?.getOrNull(
                    selectedMember
                )
                if (membershipModal != null && membershipModal.isActive) {
                    // An expiry equal to today's time-stripped date compares as 0 and still counts
                    // as valid.
                    if (membershipModal.expiryDate!!
                            .compareTo(commonfunction.removeTimefromDate(Date())) >= 0
                    ) {
                        isMembershipValid = true
                    }
                }
            }
        }
        return isMembershipValid
    }



    override fun getRestrictionText(clientName: String, fieldName: String): String {
        var resStr = ""
        val homeConfiguration = preferences.homeConfiguration
        if (homeConfiguration != null) {
            // Every entry is scanned with no early exit, so if several share clientName the last
            // one wins. An unknown fieldName or no matching client leaves the empty string.
            homeConfiguration.app_restriction.forEach {
                if (it.clientName == clientName) {
                    when (fieldName) {
                        "messageDescriptionText" -> {
                            resStr = it.messageDescriptionText
                        }
                        "contactUs" -> {
                            resStr = it.contactUs
                        }
                        "androidPackageId" -> {
                            resStr = it.androidPackageId
                        }
                        "messageHeaderText" -> {
                            resStr = it.messageHeaderText
                        }
                        "redirectURL" -> {
                            resStr = it.redirectURL
                        }
                    }
                }
            }
        }
        return resStr
    }
}
