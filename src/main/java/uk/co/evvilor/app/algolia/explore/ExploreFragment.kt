/*
 * Shows a fixed explore menu and turns taps into search state on the activity-scoped
 * AlgoliaViewModel. exploreList is submitted to an ExploreAdapter once the view exists. Each
 * entry's listener calls setNearMe, which always ends by showing the near-me filter modes.
 * Category entries then replace those modes and apply a facet filter through onClickFacet.
 * Location checks go through the host activity when it implements ActivityFragnentBridge.
 */
package uk.co.evvilor.app.algolia.explore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.algolia.instantsearch.filter.state.FilterGroupID
import com.algolia.search.model.filter.Filter
import kotlinx.android.synthetic.main.algolia_list_fragment.view.*
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.ActivityFragnentBridge
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import uk.co.evvilor.app.algolia.Divider
import uk.co.evvilor.app.algolia.groupCinema
import uk.co.evvilor.app.algolia.groupRestaurant
import uk.co.evvilor.app.algolia.type
import uk.co.evvilor.app.algolia.model.ActiveFragment
import uk.co.evvilor.app.ui.dialog.DialogFactory

class ExploreFragment : Fragment() {

    private val viewModelAlgolia: AlgoliaViewModel by activityViewModels()

    /**
     * Looked up on each access, so it throws if the fragment is not attached.
     */
    private val imm: InputMethodManager
        get() = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Returns true only when the host implements ActivityFragnentBridge and both GPS and location
     * are enabled; an empty place query also switches the view model to near-me and requests the
     * position. With GPS off, the settings dialog shows only when locationPopupDisplay is true.
     */
    private fun setLocationNearMe(locationPopupDisplay: Boolean): Boolean {
        return (context as? ActivityFragnentBridge)?.let {
            if (it.isGPSEnabled()) {
                if (it.isLocationEnabled()) {
                    if (viewModelAlgolia.searchBoxPlaces.viewModel.query.value.toString() == "") {
                        val activity = requireActivity()
                        viewModelAlgolia.setNearMe()
                        viewModelAlgolia.requestCurrentLocation(activity)
                    }
                    true
                } else {
                    false
                }
            } else if (locationPopupDisplay) {
                DialogFactory.showMessage(
                    activity,
                    getString(R.string.location_receiver_turned_off_title),
                    getString(R.string.location_receiver_turned_off_message),
                    { openLocationSettings() },
                    {},
                    getString(R.string.settings),
                    getString(R.string.ok)
                )
                false
            } else {
                false
            }
        } ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.algolia_list_fragment, container, false)
    }

    /**
     * Builds a listener per group and value that sets a facet filter on type, switches to the
     * Result screen and hides the keyboard.
     */
    private val onClickFacet: (FilterGroupID, String) -> View.OnClickListener = { groupID, value ->
        View.OnClickListener {
            with(viewModelAlgolia) {
                setGroupType(groupID, Filter.Facet(attribute = type, value = value))
                activeFragment.value = ActiveFragment.Result
            }
            imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
        }
    }

    /**
     * Built when the fragment is constructed; listeners call back into this fragment when tapped.
     */
    private val exploreList = listOf(
        ExploreAdapter.Item(
            ExploreAdapter.Item.Type.Place,
            R.drawable.ic_location,
            "Explore near me",
            onClickListener = View.OnClickListener { setNearMe(true) }
        ),
        Divider,
        ExploreAdapter.Item(ExploreAdapter.Item.Type.Restaurant,
            R.drawable.ic_restaurant,
            "Explore Restaurants",
            onClickListener = View.OnClickListener {
                // setNearMe always submits modeNearMe, so it must run before the next line
                // replaces that list. For example, with a non-empty place query, setNearMe(false)
                // skips the location steps and shows modeNearMe. modeRestaurant then takes its
                // place, and the restaurant facet is applied.
                setNearMe(false)
                viewModelAlgolia.adapterFilter.submitList(viewModelAlgolia.modeRestaurant)
                onClickFacet(groupRestaurant, "restaurant").onClick(it)
            },
            "25% off the total bill"),
        Divider,
        ExploreAdapter.Item(ExploreAdapter.Item.Type.Cinema,
            R.drawable.ic_cinema,
            "Explore Cinema",
            onClickListener = View.OnClickListener {
                setNearMe(false)
                viewModelAlgolia.adapterFilter.submitList(viewModelAlgolia.modeCinema)
                onClickFacet(groupCinema, "cinema").onClick(it)
            },
            "Up to 40% off"),
        Divider
    )

    val adapter = ExploreAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.list.let {
            it.adapter = adapter
            val llm = LinearLayoutManager(context)
            it.layoutManager = llm
            // Without an item animator, list updates are drawn with no change animations.
            it.itemAnimator = null
        }

        with(adapter) { submitList(exploreList) }
    }

    /**
     * Location work runs when the place query is empty or the popup is requested.
     * setLocationNearMe is evaluated first, so its dialog can still appear. With true, the near-me
     * setup below then runs whatever it returned; with false, it runs only if it returned true.
     */
    fun setNearMe(locationPopupDisplay: Boolean) {
        with(viewModelAlgolia) {
            val queryPlace: CharSequence? = searchBoxPlaces.viewModel.query.value
            if (queryPlace.isNullOrEmpty() || locationPopupDisplay) {
                if (setLocationNearMe(locationPopupDisplay) || locationPopupDisplay) {
                    val activity = requireActivity()
                    setNearMe()
                    requestCurrentLocation(activity)
                    imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
                }
            }
            // Runs on every call, whatever the location outcome.
            adapterFilter.submitList(modeNearMe)
        }
    }
}
