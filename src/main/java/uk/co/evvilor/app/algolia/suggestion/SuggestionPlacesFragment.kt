/*
 * Shows the place suggestion list on screen, using the adapter held by the activity-scoped
 * AlgoliaViewModel so that the adapter outlives this fragment's view. The view attaches that
 * adapter when it is created and detaches it when it is destroyed. Touching the list hides the
 * soft keyboard through the extension helpers below.
 */
package uk.co.evvilor.app.algolia.suggestion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.AlgoliaViewModel
import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

class SuggestionPlacesFragment : Fragment() {

    /**
     * The store comes from the activity, so every fragment of that activity that asks this way
     * gets the same view model and adapter.
     */
    private val viewModel: AlgoliaViewModel by lazy { createViewModelLazy(AlgoliaViewModel::class, storeProducer = { requireActivity().viewModelStore }).value }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.algolia_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).apply {
            adapter = viewModel.adapterSuggestionPlaces
            layoutManager = LinearLayoutManager(context)
            // With no item animator, each new list of hits replaces the rows without item
            // animations.
            itemAnimator = null
        }

        // Returning false leaves the touch unconsumed, so scrolling and row clicks still work
        // after the keyboard is hidden.
        requireView().findViewById<RecyclerView>(R.id.list).setOnTouchListener { _, _ -> hideKeyboard(); false }
    }

    override fun onDestroyView() {
        // The adapter lives in the view model, so it is detached here to drop its link to the
        // destroyed RecyclerView.
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = null
        super.onDestroyView()
    }
}

fun Activity.hideKeyboard() {
    // When nothing has focus, a new unattached View is used in its place.
    val view = currentFocus ?: View(this)
    hideKeyboard(view)
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view or is not attached to an activity.
    view?.let { activity?.hideKeyboard(it) }
}
