/*
 * Hosts the suggestion list by putting the adapter from the activity-scoped AlgoliaViewModel into
 * a RecyclerView. Tapping the list hides the keyboard, and the adapter is detached again when the
 * view is destroyed.
 */
package uk.co.evvilor.app.algolia.suggestion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uk.co.evvilor.app.R
import uk.co.evvilor.app.algolia.AlgoliaViewModel

class SuggestionIndexFragment : Fragment() {

    /**
     * Scoped to the activity, so the adapter and its list outlive this fragment's view.
     */
    private val viewModel by activityViewModels<AlgoliaViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.algolia_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) =
        super.onViewCreated(view, savedInstanceState).apply {
            requireView().findViewById<RecyclerView>(R.id.list).apply {
                adapter = viewModel.adapterSuggestionIndex
                layoutManager = LinearLayoutManager(this@SuggestionIndexFragment.context)
                // No animator, so list updates appear at once without change animations.
                itemAnimator = null
            }
            // Returns false, so scrolling and row clicks still reach the RecyclerView after the
            // keyboard is hidden.
            requireView().findViewById<RecyclerView>(R.id.list).setOnTouchListener { _, _ ->
                hideKeyboard()
                false
            }
        }

    override fun onDestroyView() {
        // The adapter outlives this view. Clearing it lets the RecyclerView unregister from the
        // adapter, so the adapter does not keep the destroyed view alive.
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = null
        super.onDestroyView()
    }
}
