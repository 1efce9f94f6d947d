/*
 * Declares the presenter and view pair for location search: the presenter takes a search string or
 * a chosen place name, and the view gets back the matching names, coordinates and a loading flag.
 */
package uk.co.evvilor.app.ui.main.location

import java.util.ArrayList

import uk.co.evvilor.app.ui.base.BasePresenter
import uk.co.evvilor.app.ui.base.BaseView
import uk.co.evvilor.app.ui.main.Navigator

interface LocationContract {
    interface Presenter : BasePresenter<View> {
        fun getLocationResult(strSearchString: String)
        fun getLocationGeoCode(locationName: String)
    }

    interface View : BaseView<Presenter>, Navigator {
        fun setLocationGeoCode(lat: Double, lng: Double, placeName: String)
        fun setLocationResult(locationResult: ArrayList<String>)
        fun showLoading(isEnabled: Boolean)
    }
}
