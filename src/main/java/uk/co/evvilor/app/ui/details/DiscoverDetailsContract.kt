/*
 * Defines the two sides of a restaurant details screen. The View receives ready-made label
 * strings, availability, an image URL, loading and error states, popups and use-card option
 * changes. The Presenter exposes the loaded restaurant and partner logo, fetches restaurant and
 * customer data from the server, and handles user actions such as using a card, calling or opening
 * the map. The View also acts as a Navigator, and the Presenter can be given a separate Navigator
 * through setNav.
 */
package uk.co.evvilor.app.ui.details

import android.content.Context
import android.graphics.Bitmap
import uk.co.evvilor.app.model.Availability
import uk.co.evvilor.app.model.Membership
import uk.co.evvilor.app.model.Restaurant
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface DiscoverDetailsContract {

    interface View : BaseView<Presenter>, Navigator {
        fun setNameLabel(name: String)

        fun setCuisinesLabel(cuisines: String)

        fun setLocationLabel(location: String)

        fun setMaxCapacityLabel(capacity: String)

        fun setDaysAvailableLabelLabel(daysAvailable: String)

        /**
         * Both values are nullable, so the view must handle either being absent.
         */
        fun setExclusionMustCall(exclusion: String?, mustCallIn: String?)

        fun setAvailablity(availability: Availability?)

        fun setExcludeDecember(isExclude: Boolean)

        fun setImageUrl(url: String?)

        fun showPointer()

        fun hidePointer()

        fun showGeneralNetworkError()

        fun showNoConnectionError()

        fun showTimeoutError()

        fun showServerError()

        fun hideLoading()

        /**
         * The flag lets the caller hide the use-card control while a load is running.
         */
        fun showLoading(hideUseCard: Boolean)

        fun showPushNotificationPopup()

        fun callRestaurant(phoneNumber: String?)

        fun showMap(uri: String?)

        fun setupView()

        fun showRestaurantNotFoundError()

        /**
         * The text is chosen from the string name together with the membership (which may be null)
         * and the chain id.
         */
        fun setUseCardText(stringName: String,membership: Membership?,chainId:String)

        /**
         * The View also reports a saving type, so the presenter can read the user's choice from
         * the screen.
         */
        fun getSavingType(): String

        fun showRecordSavingPopup()

        fun hideP2RLoading()

        fun clearWebCache()

        fun showInvalidCardPopup()

        fun showNotLoggedInPopup()

        fun onNetworkStateResult(networkStateToken: Boolean)

        fun showUseCardOption()

        fun hideUseCardOption()

        fun setNoteText(notice: String?, bookingRequired: Boolean, bookingTelephone: String?)

        fun setInfoText(info: String?)

        fun setOfferTitle(title: String?)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Nullable, so callers must check it before reading restaurant fields.
         */
        val restaurantDetails: Restaurant?

        fun refreshFromServer(strRestaurantId: String)

        fun refreshCustomerDataFromServer()

        val partnerLogo: Bitmap?

        fun getSavingType(): String
        fun setSavingType(savingType: String)
        /**
         * The chosen saving type is passed in directly, separately from the stored value set
         * through setSavingType.
         */
        fun useCardPressed(savingType: String)

        fun backButtonPressed()

        /**
         * The popup count is passed as a String, not a number.
         */
        fun setUserNotNow(popupCount: String)

        fun setNotificationPermission(isAllowed: Boolean)

        fun getRestaurantPhoneNumber(): String

        fun callRestaurant()

        fun onLocationPressed()

        fun setLoginFromRestaurant(loginFromRestaurant: Boolean)

        fun checkNetworkState(appContext: Context)

        /**
         * Lets the presenter navigate through a Navigator other than its view.
         */
        fun setNav(navigator: Navigator)

        fun setLocation(location: Location?)

        fun initView()
    }

}
