/*
 * Shows search results from the shared view model as pins on a Google map and as a horizontally
 * paging card list inside a bottom sheet, and keeps the two in step. Each search response goes
 * through resultCallback, which deserializes at most 20 hits, redraws the pins through updateMap
 * and submits the same list to the adapter. Settling the list on a card, or tapping a pin, finds
 * the matching marker or card by exact coordinates and highlights it; setSelectedMarker then
 * restores the previously highlighted pin. Dragging the map clears the bounding-box filter and
 * shows a "search here" button, which limits the query to the visible region and searches around
 * the camera target. The map arrives asynchronously, so the last results are cached and drawn
 * again in onMapReady.
 */
package uk.co.evvilor.app.algolia.map

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.algolia.instantsearch.android.item.StatsTextView
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.stats.connectView
import com.algolia.search.dsl.insideBoundingBox
import com.algolia.search.helper.deserialize
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.BoundingBox
import com.algolia.search.model.search.Point
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import uk.co.evvilor.app.R
import uk.co.evvilor.app.StatsDCGPresenter
import uk.co.evvilor.app.algolia.ActivityFragnentBridge
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import uk.co.evvilor.app.algolia.getFusedLocation
import uk.co.evvilor.app.algolia.model.Result
import uk.co.evvilor.app.algolia.setupNoResult

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onViewCreated delivers the map to
 * onMapReady.
 */
class MapFragment : Fragment(), OnMapReadyCallback {

    private val viewModel: AlgoliaViewModel by activityViewModels()
    private val adapterGrid = MapAdapter()
    private val connection = ConnectionHandler()
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Mirrors the pins currently on the map. updateMap rebuilds it, and the scroll listener
     * searches it by position to find the pin for the settled card.
     */
    private val markers = mutableListOf<Marker>()
    /**
     * Assigned in onViewCreated, so onDestroyView's unsubscribe assumes onViewCreated has already
     * run.
     */
    private lateinit var resultCallback: (ResponseSearch?) -> Unit
    /**
     * Toggles the empty state from each response. A null response only reports a zero count and
     * leaves the views alone. Zero hits shows the noResult text and hides the stats and list. Any
     * hits reverses this and returns the list to its first card.
     */
    private val noResultCallback: (ResponseSearch?) -> Unit = {
            response ->
        if (response == null || response.nbHits == 0) {
            if (response != null) {
                requireView().findViewById<TextView>(R.id.noResult).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.statsTextView).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.list).visibility =
                    View.GONE
            }
            viewModel.resultCount(false)
        } else {
            requireView().findViewById<TextView>(R.id.noResult).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.statsTextView).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.list).visibility =
                View.VISIBLE
            viewModel.resultCount(true)
            // The itemCount guard skips scrolling an empty adapter, so a new response starts at
            // its first card.
            if (adapterGrid.itemCount != 0) requireView().findViewById<RecyclerView>(R.id.list)
                .scrollToPosition(0)
        }
    }

    /**
     * Root view of the child map fragment. showBlueDot uses it to find the my-location button and
     * move it.
     */
    private var mapView: View? = null
    /**
     * Null until onMapReady runs, which is why most uses go through ?.
     */
    var map: GoogleMap? = null
    lateinit var behavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Together with previousItem, this records the highlighted pin and its result so the next
     * selection can give it back its normal icon. updateMap clears both, because the old markers
     * are removed.
     */
    var previousMarker: Marker? = null
    var previousItem: Result? = null

    /**
     * The last deserialized list, kept so that onMapReady can draw a response that arrived before
     * the map did.
     */
    var results: List<Result>? = null

    /**
     * Lazy, so the first use must happen while the fragment is attached to a context.
     */
    private val preference: SharedPreferences by lazy {
        requireContext().getSharedPreferences("map_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Decodes the chosen drawable and scales it to 130 by 200 pixels without filtering. A new
     * bitmap is created on every call.
     */
    private fun getPin(item: Result, isfocused: Boolean = false): BitmapDescriptor {
        val bitmap = BitmapFactory.decodeResource(resources, getPinInt(item, isfocused))
        val pinHeight = 200
        val pinWidth = 130
        return BitmapDescriptorFactory.fromBitmap(
            Bitmap.createScaledBitmap(
                bitmap,
                pinWidth,
                pinHeight,
                false
            )
        )
    }

    /**
     * The chosen drawable depends on both the focus flag and the Result subtype. Both inner whens
     * are expressions, so the compiler needs a branch for every Result subtype.
     */
    private fun getPinInt(item: Result, isfocused: Boolean): Int = when {
        isfocused -> {
            when (item) {
                is Result.Restaurant -> R.drawable.ic_restaurant_pin_active
                is Result.Cinema -> R.drawable.ic_cinema_pin_active
            }
        }
        else -> {
            when (item) {
                is Result.Restaurant -> R.drawable.ic_restaurant_pin
                is Result.Cinema -> R.drawable.ic_cinema_pin
            }
        }
    }

    /**
     * Becomes true after the first map drag (see onMapReady), so the pinch hint stays hidden on
     * later visits.
     */
    private fun isPinchHidden() = preference.getBoolean("pinch", false)

    override fun onResume() {
        super.onResume()
        // Collapses the sheet on every resume. behavior is assigned in onViewCreated, which runs
        // before onResume.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment's lifecycle rather than the view's. Each non-null point is
        // turned into a Location and handed to the adapter.
        viewModel.geolocation.observe(this) { (point, _) ->
            if (point != null) {
                val location = Location("")
                location.latitude = point.latitude.toDouble()
                location.longitude = point.longitude.toDouble()
                adapterGrid.location = location
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(
            R.layout.algolia_map_fragment,
            container,
            false
        )

    override fun onDestroyView() {
        super.onDestroyView()
        // Both callbacks call requireView, so they must stop receiving responses once the view is
        // gone.
        viewModel.searcherIndex.response.unsubscribe(noResultCallback)
        viewModel.searcherIndex.response.unsubscribe(resultCallback)
        connection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the layout has no SupportMapFragment with this id.
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.googleMap) as SupportMapFragment
        behavior =
            BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottomSheet))
        // Switches only between expanded and collapsed. A tap during any other state, such as
        // dragging or settling, does nothing.
        requireView().findViewById<ImageView>(R.id.closeButtonSheet).setOnClickListener {
            when (behavior.state) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }

        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The arrow follows the sheet state, pointing down when expanded and up when
                // collapsed.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        requireView().findViewById<ImageView>(R.id.closeButtonSheet)
                            .setImageResource(R.drawable.arrow_down)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        requireView().findViewById<ImageView>(R.id.closeButtonSheet)
                            .setImageResource(R.drawable.arrow_up)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
        })

        if (isPinchHidden()) requireView().findViewById<ImageView>(R.id.pinchToZoom).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.searchHere).setOnClickListener {
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                requireView().findViewById<ConstraintLayout>(R.id.bottomSheet).height
            }
            // The button stays hidden until the next user drag shows it again in onMapReady.
            requireView().findViewById<Button>(R.id.searchHere).visibility = View.GONE
            // Restrict the search to the currently visible map area
            viewModel.query.insideBoundingBox {
                map?.projection?.visibleRegion?.latLngBounds?.let { bounds ->
                    +BoundingBox(
                        Point(
                            bounds.northeast.latitude.toFloat(),
                            bounds.northeast.longitude.toFloat()
                        ),
                        Point(
                            bounds.southwest.latitude.toFloat(),
                            bounds.southwest.longitude.toFloat()
                        )
                    )
                }
            }
            // Centres the search on the camera target. Without a map, no search starts.
            map?.cameraPosition?.target?.let { target ->
                viewModel.searcherIndex.query.aroundLatLng = Point(
                    target.latitude.toFloat(),
                    target.longitude.toFloat()
                )
                viewModel.searcherIndex.searchAsync()
            }
        }

        mapView = mapFragment.view
        mapFragment.getMapAsync(this)

        // take(20) keeps only the first 20 hits. A null response submits a null list, which
        // empties the cards, but updateMap does nothing with null, so the old pins stay on the
        // map.
        resultCallback = {
            val resEvents =
                it?.hits
                    ?.deserialize(Result)
                    ?.take(20)

            results = resEvents
            updateMap(map, resEvents)
            adapterGrid.submitList(resEvents)
        }
        // subscribePast also delivers the response already held, so returning to this screen
        // redraws the existing results.
        viewModel.searcherIndex.response.subscribePast(resultCallback)

        // One span with horizontal orientation gives a single row of cards. It is stored as a
        // LinearLayoutManager for findFirstCompletelyVisibleItemPosition.
        layoutManager = GridLayoutManager(
            context,
            1, RecyclerView.HORIZONTAL, false
        )

        requireView().findViewById<RecyclerView>(R.id.list).apply {
            this.layoutManager = this@MapFragment.layoutManager
            adapter = adapterGrid
            itemAnimator = null
            addItemDecoration(MapItemDecoration)
        }

        // Snaps to one card at a time, so the idle state normally has one fully visible card to
        // focus.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.list))

        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // This is -1 when no card is fully visible. getOrNull then yields null and
                        // the pin focus is skipped.
                        val currentPosition =
                            layoutManager.findFirstCompletelyVisibleItemPosition()
                        val currentItem =
                            adapterGrid.currentList.getOrNull(currentPosition)
                        requireView().findViewById<Button>(R.id.searchHere).visibility = View.GONE
                        val height = requireView().findViewById<ConstraintLayout>(R.id.bottomSheet).height
                        // Pads the map by the part of the sheet above its peek height. For
                        // example, a 600 px sheet with a 200 px peek gives 400 px of bottom
                        // padding.
                        map?.setPadding(0, 0, 0, height - behavior.peekHeight)
                        if (currentItem != null) {
                            val latLng =
                                currentItem.geoloc
                                    ?.let { LatLng(it.latitude.toDouble(), it.longitude.toDouble()) }
                            // Zoom never drops below 10 when focusing. A current zoom of 8
                            // animates to 10, while 14 stays at 14.
                            val zoom = map?.cameraPosition?.zoom ?: 10f
                            latLng?.also {
                                val focusedMark =
                                    markers.firstOrNull { marker -> marker.position == it }
                                        ?: return@also
                                focusedMark.showInfoWindow()
                                focusedMark.setIcon(getPin(currentItem, true))
                                setSelectedMarker(focusedMark, currentItem)
                                map?.animateCamera(
                                    CameraUpdateFactory
                                        .newLatLngZoom(it, if (zoom > 10f) zoom else 10f)
                                )
                            }
                        }
                    }
                }
            }
        })
        with(requireView().findViewById<RecyclerView>(R.id.list)) {
            if (adapterGrid.itemCount != 0) scrollToPosition(0)
        }
        connection += viewModel.stats.connectView(
            view = StatsTextView(view.findViewById(R.id.statsTextView)),
            presenter = StatsDCGPresenter()
        )
        setupNoResult(viewModel, true)
        viewModel.searcherIndex.response.subscribePast(noResultCallback)
        view.findViewById<TextView>(R.id.noResult).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
    }

    /**
     * Returning true consumes the button click, so only this handler moves the camera. It animates
     * to the last known location at zoom 18.5; a null location leaves the camera where it is.
     */
    private val focusBlueDot = GoogleMap.OnMyLocationButtonClickListener {

        val fusedLocationProviderClient = getFusedLocation(requireActivity())
        fusedLocationProviderClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                location?.let {
                    val cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 18.5f)
                    map?.animateCamera(cameraUpdate)
                }
            }
        true
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.setPadding(0, 0, 0, 0)
        googleMap?.setOnCameraMoveStartedListener { reason ->
            when (reason) {
                // Only user gestures react here. Camera moves made by animateCamera or moveCamera
                // in this class keep the filter and the sheet state.
                GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                    viewModel.query.insideBoundingBox = null
                    // The flag is written only once, the first time the user drags the map.
                    if (!isPinchHidden()) preference.edit().putBoolean("pinch", true).apply()
                    requireView().findViewById<ImageView>(R.id.pinchToZoom).visibility =
                        View.GONE
                    requireView().findViewById<Button>(R.id.searchHere).visibility = View.VISIBLE
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }

        googleMap?.setOnMarkerClickListener { clickMark ->
            val item = adapterGrid.currentList.firstOrNull { event ->
                event.geoloc?.run {
                    latitude.toDouble() == clickMark.position.latitude &&
                        longitude.toDouble() == clickMark.position.longitude
                } ?: false
            }
            if (item != null) {
                // Scrolls the list to the tapped card. The sheet is expanded even when no card
                // matches.
                layoutManager.scrollToPosition(adapterGrid.currentList.indexOf(item))
                clickMark.showInfoWindow()
                clickMark.setIcon(getPin(item, true))
                setSelectedMarker(clickMark, item)
            }
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Consuming the click stops the map's default handling, so the info window is shown
            // explicitly above.
            true
        }
        googleMap?.setOnMyLocationButtonClickListener(focusBlueDot)
        map = googleMap
        // Draws results that arrived before the map was ready.
        updateMap(map, results)
    }

    /**
     * Moves the my-location button from the top to the bottom of its parent, 30 px from the right
     * and 250 px from the bottom. This throws if the tagged view is missing or its params are not
     * RelativeLayout params.
     */
    private fun setMapAutoLocationButtonPosition(mapView: View) {
        (
            mapView.findViewWithTag<View>("GoogleMapMyLocationButton")
                .layoutParams as RelativeLayout.LayoutParams
            ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            setMargins(0, 0, 30, 250)
        }
    }

    /**
     * Callers set the focused icon before calling. This only restores the normal icon of the
     * previous pin when a different marker is chosen, then records the new pair.
     */
    private fun setSelectedMarker(marker: Marker, item: Result) {
        val previousMarker = previousMarker
        val previousItem = previousItem
        if (previousMarker != marker && previousItem != null && previousMarker != null) {
            previousMarker.setIcon(getPin(previousItem))
        }
        this.previousItem = item
        this.previousMarker = marker
    }

    /**
     * The Maps SDK only allows the my-location layer when location permission is granted. Callers
     * check the host's isLocationEnabled before calling this.
     */
    private fun showBlueDot(mapView: View?, map: GoogleMap) {
        if (mapView != null) setMapAutoLocationButtonPosition(mapView)
        map.isMyLocationEnabled = true
        map.uiSettings.isMyLocationButtonEnabled = true
    }

    /**
     * Does nothing unless both the map and the results exist. Results without geoloc get no pin
     * and do not widen the camera bounds.
     */
    fun updateMap(map: GoogleMap?, results: List<Result>?) {
        if (results != null && map != null) {
            val builder = LatLngBounds.Builder()
            // map.clear removes every marker, so the list of markers and the selection must be
            // dropped too.
            map.clear()
            markers.clear()

            previousMarker = null
            previousItem = null

            results.forEach { result ->
                val latlng = result.geoloc
                    ?.let { LatLng(it.latitude.toDouble(), it.longitude.toDouble()) }
                if (latlng != null) {
                    val marker = map.addMarker(
                        MarkerOptions()
                            .position(latlng)
                            .title(result.name)
                            .icon(
                                getPin(result)
                            )
                    )
                    markers.add(marker)
                    builder.include(latlng)
                }
            }

            // If the host does not implement ActivityFragnentBridge, the blue dot is never
            // enabled.
            val activity = context as? ActivityFragnentBridge

            if (activity?.isLocationEnabled() == true) {
                showBlueDot(mapView, map)
            }
            val mapContainer : CoordinatorLayout? = requireView().findViewById(R.id.mapContainer)
            // builder.build throws when no point was included, so the camera moves only when at
            // least one pin exists. A container that has not been laid out, with zero width or
            // height, is also skipped. The bounds are fitted with 150 px padding.
            if (markers.isNotEmpty() && mapContainer != null) {
                if (mapContainer.width > 0 && mapContainer.height > 0) {
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                        builder.build(), mapContainer.width,
                        mapContainer.height, 150
                    )
                    map.moveCamera(cameraUpdate)
                }
            }
        }
    }
}
