/*
 * Routes a tapped search result to the right screen, gating some items behind login and membership
 * checks. redirectUser reads the stored user token and calls isValidMembership (which falls back
 * to isOtherMembershipWithPlus), then opens the details screen, opens a web view with a ticket URL
 * from getCinemaUrl, or shows a dialog whose buttons call algoliaNavigate. All customer and token
 * state comes from the one Preferences instance held in the companion object. Each membership
 * check treats a membership as current when it is active and its expiry date is not before today
 * with the time removed.
 */
package uk.co.evvilor.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.Date
import java.util.Locale
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.R
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.ui.addcard.AddCardActivity
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.buy.BuyMembership
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.dialog.DialogFactory
import uk.co.evvilor.app.ui.login.LoginActivity
import uk.co.evvilor.app.ui.membership.MembershipActivity
import uk.co.evvilor.app.ui.webview.WebViewActivity

class algoliafunction {

    companion object {
        /**
         * Read once, when the companion object is first used; the !! means the app-wide
         * preferences must already exist by then.
         */
        val preferences: Preferences = EvviLorApp.preferences!!
        /**
         * Sent as the source activity name with the details intent and to the login and membership
         * modals.
         */
        val screenName = "Discover"

        fun redirectRestaurantPage(
            context: Context,
            ItemId: String
        ) {
            val intent = Intent(context, DiscoverDetailsActivity::class.java)
            // The item id always goes under the "restaurantId" extra, whatever chain it belongs
            // to.
            intent.putExtra("restaurantId", ItemId)
            intent.putExtra(
                AnalyticsKeys.activityName,
                screenName
            )
            context.startActivity(intent)
        }

        /**
         * user is redirected based on the item type
         * item type is restaurant i.e. Pizza Hut Delivery
         * item type is cinema
         */
        fun redirectUser(
            context: Context,
            itemType: String,
            ItemId: String,
            chainName: String = ""
        ) {

            // A null or empty token is treated as logged out in both branches below.
            val token = preferences.usersToken
            // The restaurant and cinema checks are separate ifs, so an itemType matching neither
            // does nothing.
            if (itemType == "algolia_item_restaurant") {
                // Uppercasing with Locale.ROOT makes the match ignore case on any device locale,
                // so a lower-case chain name still reaches the first branch.
                when (chainName.uppercase(Locale.ROOT)) {
                    "PIZZA HUT DELIVERY" -> {
                        // Only the first chain needs login; its dialog offers Login or Join, and
                        // Join opens the membership view.
                        if (token.isNullOrEmpty()) {
                            DialogFactory.showMessage(
                                context,
                                context.getString(R.string.details_not_logged_in_title),
                                context.getString(R.string.details_not_logged_in_message),
                                { algoliaNavigate(context, "LOGIN_VIEW") },
                                { algoliaNavigate(context, "MEMBERSHIP_VIEW") },
                                context.getString(R.string.login),
                                context.getString(R.string.join)
                            )
                        } else if (!isValidMembership()) {
                            // Logged in but without a current membership: the popup offers buying
                            // a membership or adding a card.
                            DialogFactory.showInvalidCardPopup(context,
                                { algoliaNavigate(context, "BUY_MEMBERSHIP") },
                                { algoliaNavigate(context, "ADD_CARD_VIEW") })
                        } else {
                            redirectRestaurantPage(context, ItemId)
                        }
                    }
                    else -> {
                        // Every other chain opens the details screen without any login or
                        // membership check.
                        redirectRestaurantPage(context, ItemId)
                    }
                }
            }

            if (itemType == "algolia_item_cinema") {
                // Re-reads the token for the cinema branch, shadowing the value read above.
                val token = preferences.usersToken
                if (token.isNullOrEmpty()) {
                    DialogFactory.showPopup(
                        context,
                        context.getString(R.string.login_title_cinema),
                        context.getString(R.string.cinema_not_logged_in_message),
                        { algoliaNavigate(context, "LOGIN_VIEW") },
                        { algoliaNavigate(context, "BUY_MEMBERSHIP") },
                        context.getString(R.string.login),
                        context.getString(R.string.join)
                    )
                } else if (!isValidMembership()) {
                    // Same title and message as the logged-out popup, but the first button goes to
                    // adding a card and is labelled to activate a membership.
                    DialogFactory.showPopup(
                        context,
                        context.getString(R.string.login_title_cinema),
                        context.getString(R.string.cinema_not_logged_in_message),
                        { algoliaNavigate(context, "ADD_CARD_VIEW") },
                        { algoliaNavigate(context, "BUY_MEMBERSHIP") },
                        context.getString(R.string.activate_membership),
                        context.getString(R.string.join)
                    )
                } else {
                    val url = getCinemaUrl(ItemId, token)
                    // The cast means a cinema item must be opened from a BaseActivity, whose
                    // screenName is passed on to the web view.
                    WebViewActivity.openUrl((context as BaseActivity).screenName, context, url)
                }
            }
        }

        /**
         * Navigate to particular view
         */
        fun algoliaNavigate(
            context: Context,
            view: String,
            token: String = ""
        ) {

            // Any view string not listed falls into the empty else and nothing opens.
            when (view) {
                "LOGIN_VIEW" -> LoginActivity.startAsModal(screenName, context)

                "MEMBERSHIP_VIEW" -> MembershipActivity.startAsModal(
                    screenName,
                    context as Activity,
                    true,
                    false
                )

                "BUY_MEMBERSHIP" -> BuyMembership("BUY_MEMBERSHIP", context)

                "ADD_CARD_VIEW" -> AddCardActivity.startAsModal(
                    "ADD_CARD_VIEW",
                    context as Activity,
                    true
                )

                else -> {
                }

            }
        }

        fun getCinemaUrl(cinemaName: String, token: String): String {
            // For example "vue" uppercases to "VUE" and returns that cinema's ticket address with
            // "&userToken=" and the token appended; a name not listed returns just "&userToken="
            // plus the token.
            return when (cinemaName.uppercase(Locale.ROOT)) {
                "VUE" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_vue" + "&userToken=" + token
                "ODEON" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_odeon" + "&userToken=" + token
                "CINEWORLD" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_cineworld" + "&userToken=" + token
                "LIGHT" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_light" + "&userToken=" + token
                "SHOWCASE" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_showcase" + "&userToken=" + token
                "EMPIRE" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_empire" + "&userToken=" + token
                "PICTUREHOUSE" -> "https://www.members.example/cinema_tickets.php?cinema_slug=cinema_token_picturehouse" + "&userToken=" + token
                else -> "" + "&userToken=" + token
            }
        }

        /**
         * Returns the default membership's benefitsAccess flag when that membership is current,
         * and false otherwise.
         */
        fun isDefaultMembershipWithPlus(): Boolean {
            val customer = preferences.customer
            val memberships = customer?.memberships!!

            // The default membership's position comes from
            // commonfunction.getDefaultMembershipIndex, using the customer and the stored default
            // membership preference.
            val defaultMembershipIndex = commonfunction.getDefaultMembershipIndex(customer, preferences.defaultMembershup)
            val membership = memberships[defaultMembershipIndex]
            val index = commonfunction.getDefaultMembershipIndex(customer, preferences.defaultMembershup)

            // compareTo >= 0 against today's date without time means a membership expiring today
            // still counts as current.
            return if (memberships.isNotEmpty() && memberships[index].expiryDate != null && memberships[index].isActive && memberships[index].expiryDate!!.compareTo(commonfunction.removeTimefromDate(Date())) >= 0) {
                memberships[index].benefitsAccess
            } else false

        }

        /**
         * Scans the memberships in order and stops at the first one that is active, unexpired and
         * has benefitsAccess; an empty list gives false.
         */
        fun isOtherMembershipWithPlus(): Boolean {
            val customer = preferences.customer
            var plus = false
            val memberships = customer?.memberships!!
            for (membership in memberships) {
                if (membership.expiryDate != null && membership.isActive && membership.expiryDate!!.compareTo(
                        commonfunction.removeTimefromDate(Date())
                    ) >= 0 && membership.benefitsAccess
                ) {
                    plus = true
                    break
                }
            }
            return plus
        }

        /**
         * True when the default membership is current; otherwise true only when there is more than
         * one membership and one of them is current with benefits access.
         */
        fun isValidMembership(): Boolean {
            val customer = preferences.customer
            val memberships = customer?.memberships

            //MEMBER
            if (!memberships.isNullOrEmpty()) {
                val index = commonfunction.getDefaultMembershipIndex(customer, preferences.defaultMembershup)
                if (memberships[index].expiryDate != null && memberships[index].isActive && memberships[index].expiryDate!!.compareTo(
                        commonfunction.removeTimefromDate(Date())
                    ) >= 0) {
                    return true
                }
            }
            // For example, with two memberships where the default has expired and the other is
            // active, unexpired and has benefitsAccess, this returns true; a single expired
            // membership returns false.
            return memberships!!.size > 1 && isOtherMembershipWithPlus()
        }

    }
}
