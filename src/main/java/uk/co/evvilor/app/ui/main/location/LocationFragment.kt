/*
 * Shows place-name suggestions for the text held in the shared view model's locationName, and
 * turns a chosen place or a current-location tap into search settings on that view model. Each
 * non-empty locationName value goes to the presenter, which answers through setLocationResult.
 * Tapping a row shows the loading bar and asks the presenter for coordinates, which arrive in
 * setLocationGeoCode. Both the geocode path and the current-location path end by setting
 * activeFragment to ActiveFragment.Result. setupView needs the inflated view, so it is called from
 * onViewCreated.
 */
package uk.co.evvilor.app.ui.main.location

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.algolia.search.model.search.Point

import java.util.ArrayList

import org.koin.android.ext.android.inject

import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import uk.co.evvilor.app.algolia.model.ActiveFragment
import uk.co.evvilor.app.ui.base.BaseFragment

/**
 * Use the [LocationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LocationFragment : BaseFragment(), LocationContract.View {
    // Shared with the hosting activity
    private val viewModel: AlgoliaViewModel by lazy {
        // The model is resolved on first use, so the fragment must already be attached to an
        // activity at that point.
        activityViewModels<AlgoliaViewModel>().value
    }

    override fun getFragmentTag(): String
        = LocationFragment::class.java.simpleName
    override fun getLayoutResId(): Int
        = R.layout.fragment_location

    override fun setUpViews() {
        presenter.start()
    }

    override fun releaseResources() {
    }

    /**
     * The presenter is resolved lazily through Koin, and this fragment is handed over under the
     * key LOCATION_VIEW to act as its view.
     */
    override val presenter: LocationContract.Presenter by inject { mapOf("LOCATION_VIEW" to this) }

    override fun navigateTo(view: String) {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun setLocationGeoCode(lat: Double, lng: Double, placeName: String) {
        // Point takes float latitude and then longitude, so the doubles are narrowed to about
        // seven significant digits; for example, 51.50735 stays close to 51.50735f.
        viewModel.setGeolocation(Point(lat.toFloat(), lng.toFloat()), placeName)
        viewModel.activeFragment.value = ActiveFragment.Result
    }

    override fun setLocationResult(locationResult: ArrayList<String>) {
        // Each result builds a new adapter and layout manager, so the previous list is replaced
        // rather than merged.
        val locationRecyclerview = requireView().findViewById<RecyclerView>(R.id.locationRecyclerview)
        if(locationRecyclerview != null) {
            val adapter = LocationListAdapter(locationList = locationResult)
            requireView().findViewById<RecyclerView>(R.id.locationRecyclerview).layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.locationRecyclerview).adapter = adapter
            // Tapping a row shows the loading bar first and then sends that row's text to the
            // presenter to fetch its coordinates.
            adapter.onItemClick = {
                showLoading(true)
                presenter.getLocationGeoCode(it)
            }
        }
    }


    private val imm: InputMethodManager
        get() = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun setupView() {
        requireView().findViewById<TextView>(R.id.getCurrentLocation).setOnClickListener{
            if (activity != null) {
                requireActivity().let {
                    viewModel.setNearMe()
                    viewModel.requestCurrentLocation(it)
                    imm.hideSoftInputFromWindow(it.currentFocus?.windowToken, 0)
                    viewModel.adapterFilter.submitList(viewModel.modeNearMe)
                    viewModel.setSearchBegin(true)
                    viewModel.activeFragment.value = ActiveFragment.Result
                }
            }
        }

        viewModel.locationName.observe(viewLifecycleOwner) {
            // Empty strings are skipped, so clearing the search text leaves the last list on
            // screen and does not query the presenter.
            if (it.length > 0) {
                presenter.getLocationResult(it)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.locationRecyclerview).setOnTouchListener { v, event ->
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
            // still take clicks after the keyboard is hidden.
            return@setOnTouchListener false
        }
    }

    // Shows or hides the loading indicator.
    override fun showLoading(isEnabled: Boolean) {
        // GONE rather than INVISIBLE is used, so the hidden bar takes no layout space.
        if (isEnabled) {
            requireView().findViewById<ProgressBar>(R.id.loadingBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.loadingBar).visibility = View.GONE
        }
    }

    companion object {
        fun newInstance(): LocationFragment {
            return LocationFragment()
        }
    }
}
