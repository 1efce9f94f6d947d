/*
 * Runs a search screen whose text box and two toggle buttons, restaurants and location, drive the
 * injected presenter's search type, page, token and strings. onCreate snapshots the presenter's
 * fields, rebuilds the box and buttons from them and then wires the listeners. Every text change
 * or button tap calls setSearchTypeandToken, which turns the two button tags into presenter fields
 * and passes the current text to handleTextClear. Each button's tag holds its state, "B" selected
 * and "A" not, so the tags must change together with the drawables. The back arrow restores the
 * snapshot, while the search actions return a result and finish through navigateTo.
 */
package uk.co.evvilor.app.ui.search

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import uk.co.evvilor.app.AnalyticsKeys
import uk.co.evvilor.app.R
import uk.co.evvilor.app.ui.Location
import uk.co.evvilor.app.ui.base.BaseActivity
import uk.co.evvilor.app.ui.details.DiscoverDetailsActivity
import uk.co.evvilor.app.ui.main.SnappingLinearLayoutManager

@Suppress("DEPRECATION")
class SearchActivity: BaseActivity(), SearchContract.View {
    /**
     * These values are written to searchType and searchTypePage. When both buttons are selected,
     * the two are joined by a bar, giving "Restaurant|Location".
     */
    val rest = "Restaurant"
    val loc = "Location"

    /**
     * These fields hold a copy of the presenter's state, taken in setupView before anything on
     * this screen changes it. The back arrow writes them back, so leaving by back undoes the
     * changes.
     */
    var tempSearchType = ""
    var tempSearchTypePage = ""
    var tempSearchString = ""
    var tempLocationSearchString = ""

    /**
     * Koin resolves this lazily on first access, handing this activity to the presenter's
     * definition under the key SEARCH_VIEW.
     */
    override val presenter: SearchContract.Presenter by inject { mapOf("SEARCH_VIEW" to this) }

    override fun getLayoutResId(): Int = R.layout.search_activity

    override fun setupViews() {
    }

    override fun releaseViews() {
    }

    /**
     * The activity itself serves as the view's Location.
     */
    override val location: Location? get() = this

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        val context = recyclerView.context
        recyclerView.layoutManager = SnappingLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = presenter.adapter
        // Keeps the list's visibility in step with whether the adapter has any items.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An upward scroll returns early, so only a downward or zero-offset scroll
                // rechecks the item count.
                if (dy < 0) {
                    return
                }
                val  layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (layoutManager.itemCount == 0) {
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Rebuilds the text box and both buttons from the presenter's current searchString and
     * searchTypePage. It runs before the text watcher is attached, so its setText calls do not
     * reach setSearchTypeandToken.
     */
    private fun setupSearchBox() {
        val searchWord = presenter.searchString
        // An empty search string also clears the presenter's type and page. The button block below
        // then falls to its last branch and leaves both buttons unselected.
        if (searchWord.isEmpty()) {
            presenter.searchType = ""
            presenter.searchTypePage = ""
            findViewById<EditText>(R.id.search_text).setText(getString(R.string.search))
            hideClearSearchIcon()
        } else {
            findViewById<EditText>(R.id.search_text).setText(searchWord)
            findViewById<EditText>(R.id.search_text).setSelection(searchWord.length)
            showClearSearchIcon()
        }
        findViewById<EditText>(R.id.search_text).isSelected = true
        // Picks which buttons look selected from the stored page. For example, "Location" selects
        // only btn_location, and "Restaurant|Location" selects both.
        if (presenter.searchTypePage == loc) {
            findViewById<AppCompatButton>(R.id.btn_location).background = getDrawable(R.drawable.search_button_round_border_select)
            findViewById<AppCompatButton>(R.id.btn_location).setTextColor(resources.getColor(R.color.search_background_unselect))
            findViewById<AppCompatButton>(R.id.btn_location).tag = "B"
            findViewById<AppCompatButton>(R.id.btn_restaurants).background = getDrawable(R.drawable.search_button_round_border)
            findViewById<AppCompatButton>(R.id.btn_restaurants).setTextColor(resources.getColor(R.color.search_background_select))
            findViewById<AppCompatButton>(R.id.btn_restaurants).tag = "A"
        } else if (presenter.searchTypePage == rest) {
            findViewById<AppCompatButton>(R.id.btn_restaurants).background = getDrawable(R.drawable.search_button_round_border_select)
            findViewById<AppCompatButton>(R.id.btn_restaurants).setTextColor(resources.getColor(R.color.search_background_unselect))
            findViewById<AppCompatButton>(R.id.btn_restaurants).tag = "B"
            findViewById<AppCompatButton>(R.id.btn_location).background = getDrawable(R.drawable.search_button_round_border)
            findViewById<AppCompatButton>(R.id.btn_location).setTextColor(resources.getColor(R.color.search_background_select))
            findViewById<AppCompatButton>(R.id.btn_location).tag = "A"
        } else if(presenter.searchTypePage == "$rest|$loc"){
            findViewById<AppCompatButton>(R.id.btn_restaurants).background = getDrawable(R.drawable.search_button_round_border_select)
            findViewById<AppCompatButton>(R.id.btn_restaurants).setTextColor(resources.getColor(R.color.search_background_unselect))
            findViewById<AppCompatButton>(R.id.btn_restaurants).tag = "B"
            findViewById<AppCompatButton>(R.id.btn_location).background = getDrawable(R.drawable.search_button_round_border_select)
            findViewById<AppCompatButton>(R.id.btn_location).setTextColor(resources.getColor(R.color.search_background_unselect))
            findViewById<AppCompatButton>(R.id.btn_location).tag = "B"
        } else {
            findViewById<AppCompatButton>(R.id.btn_location).background = getDrawable(R.drawable.search_button_round_border)
            findViewById<AppCompatButton>(R.id.btn_location).setTextColor(resources.getColor(R.color.search_background_select))
            findViewById<AppCompatButton>(R.id.btn_location).tag = "A"
            findViewById<AppCompatButton>(R.id.btn_restaurants).background = getDrawable(R.drawable.search_button_round_border)
            findViewById<AppCompatButton>(R.id.btn_restaurants).setTextColor(resources.getColor(R.color.search_background_select))
            findViewById<AppCompatButton>(R.id.btn_restaurants).tag = "A"
        }
    }

    /**
     * The copy into the temp fields must come before setupSearchBox, because setupSearchBox may
     * blank the presenter's type and page.
     */
    private fun setupView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        setupRecyclerView(recyclerView)
        val progressBar = findViewById<ProgressBar>(R.id.loading_overlay1)
        // MULTIPLY blends red with the spinner's existing drawable.
        progressBar.indeterminateDrawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY)
        tempSearchType = presenter.searchType
        tempSearchTypePage = presenter.searchTypePage
        tempSearchString = presenter.searchString
        tempLocationSearchString = presenter.locationSearchString
        setupSearchBox()
        // onCreate later sets a new click listener on this same icon, and that listener replaces
        // this one.
        findViewById<ImageView>(R.id.clear_search1).setOnClickListener {
            presenter.resetSearchString("Both")
            setupSearchBox()
        }
    }

    /**
     * Hiding the clear icon also hides the results list. showClearSearchIcon shows both again.
     */
    override fun hideClearSearchIcon() {
        findViewById<ImageView>(R.id.clear_search1).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.loading_overlay1).visibility = View.GONE
    }

    /**
     * Each known target stores a "Search Result" extra for the caller and then finishes. MAIN_VIEW
     * returns the typed text, while the other two return the presenter's searchString.
     */
    override fun navigateTo(view: String) {
        when (view) {
            "MAIN_VIEW" -> {
                setResult(RESULT_OK,
                        Intent().putExtra("Search Result", findViewById<EditText>(R.id.search_text).text.toString()))
            }
            "DISCOVER_DETAILS_VIEW" -> {
                setResult(RESULT_OK,
                        Intent().putExtra("Search Result", presenter.searchString))
                // The details screen is opened before finish runs, so it appears as this activity
                // closes.
                DiscoverDetailsActivity.startAsModal(AnalyticsKeys.discoverDetailsScreen, this, false)
            }
            "LOCATION_VIEW" -> {
                setResult(RESULT_OK,
                        Intent().putExtra("Search Result", presenter.searchString))
            }
            else -> {
                // An unknown target returns here without setting a result or finishing.
                return
            }
        }
        finish()
    }

    /**
     * The order is: layout, then setupView, then presenter.onViewReady, then listeners, and
     * finally the initial text from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onHideStatusBar()
        // If the extra is missing, getStringExtra gives null, and toString on that null stores the
        // text "null".
        AnalyticsKeys.Value.previousScreen = intent.getStringExtra(AnalyticsKeys.activityName).toString()

        setContentView(getLayoutResId())

        setupView()
        this.presenter.onViewReady()

        // Only the IME search action is handled here. Returning false leaves the event unconsumed,
        // so the default editor handling still runs.
        findViewById<EditText>(R.id.search_text).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A location search stays on this screen and lets the presenter run it. Otherwise,
                // the location string is cleared and the typed text goes back as the result.
                if (presenter.isLocationSearchForSearchButton()) {
                    setSearchTypeandToken(true)
                    presenter.locationSearchOnSearchButton()
                } else {
                    setSearchTypeandToken(false)
                    presenter.locationSearchString = ""
                    navigateTo("MAIN_VIEW")
                }
            }
            false
        }

        // Every text change, including the setText call near the end of onCreate, recomputes the
        // presenter's type and token from the current button tags.
        findViewById<EditText>(R.id.search_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setSearchTypeandToken(false)
            }
        })

        // This skips setSearchTypeandToken. It relies on the watcher and the button taps having
        // already kept the presenter up to date.
        findViewById<ImageView>(R.id.search_icon).setOnClickListener {
            navigateTo("MAIN_VIEW")
        }

        // Clearing the text fires the watcher, which passes an empty string to handleTextClear.
        findViewById<ImageView>(R.id.clear_search1).setOnClickListener {
            findViewById<EditText>(R.id.search_text).text.clear()
        }

        // Puts back the presenter state captured in setupView before the normal back handling
        // closes the screen.
        findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            presenter.searchType = tempSearchType
            presenter.searchTypePage = tempSearchTypePage
            presenter.searchString = tempSearchString
            presenter.locationSearchString = tempLocationSearchString
            onBackPressed()
        }

        // Because the watcher is attached by now, this setText triggers
        // setSearchTypeandToken(false), using the tags that setupSearchBox chose.
        findViewById<EditText>(R.id.search_text).setText(intent?.getStringExtra("Search Result"))
        findViewById<EditText>(R.id.search_text).setSelection(intent?.getStringExtra("Search Result")!!.length)

        // Each tap flips the button between selected ("B", select drawable) and unselected ("A"),
        // then updates the presenter. The location button below works the same way.
        findViewById<AppCompatButton>(R.id.btn_restaurants).setOnClickListener {

            if(findViewById<AppCompatButton>(R.id.btn_restaurants).tag == "B") {
                findViewById<AppCompatButton>(R.id.btn_restaurants).background = getDrawable(R.drawable.search_button_round_border)
                findViewById<AppCompatButton>(R.id.btn_restaurants).setTextColor(resources.getColor(R.color.search_background_select))
                findViewById<AppCompatButton>(R.id.btn_restaurants).tag = "A"
            } else {
                findViewById<AppCompatButton>(R.id.btn_restaurants).background = getDrawable(R.drawable.search_button_round_border_select)
                findViewById<AppCompatButton>(R.id.btn_restaurants).setTextColor(resources.getColor(R.color.search_background_unselect))
                findViewById<AppCompatButton>(R.id.btn_restaurants).tag = "B"
            }
            setSearchTypeandToken(false)
        }

        findViewById<AppCompatButton>(R.id.btn_location).setOnClickListener {
            if(findViewById<AppCompatButton>(R.id.btn_location).tag == "B") {
                findViewById<AppCompatButton>(R.id.btn_location).background = getDrawable(R.drawable.search_button_round_border)
                findViewById<AppCompatButton>(R.id.btn_location).setTextColor(resources.getColor(R.color.search_background_select))
                findViewById<AppCompatButton>(R.id.btn_location).tag = "A"
            } else {
                findViewById<AppCompatButton>(R.id.btn_location).background = getDrawable(R.drawable.search_button_round_border_select)
                findViewById<AppCompatButton>(R.id.btn_location).setTextColor(resources.getColor(R.color.search_background_unselect))
                findViewById<AppCompatButton>(R.id.btn_location).tag = "B"
            }

            setSearchTypeandToken(false)
        }
    }

    /**
     * Posting delays the scroll until the RecyclerView's pending work, such as a fresh layout
     * after new results, has run.
     */
    override fun scrollToTop() {
        findViewById<RecyclerView>(R.id.recycler_view).post(Runnable {
            findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
        })
    }

    override fun onFragmentAttached(tag: String) {
    }

    override fun onFragmentDetached(tag: String) {
    }

    /**
     * Maps the two button tags onto the presenter. For example, restaurants "B" with location "A"
     * gives type "Restaurant" and token 1. The reverse gives "Location" and token 2, and both "B"
     * gives "Restaurant|Location" and token 3. Only the restaurants-only case clears
     * locationSearchString.
     */
    fun setSearchTypeandToken(isSingleLocation: Boolean) {
        if (findViewById<AppCompatButton>(R.id.btn_restaurants).tag == "B" && findViewById<AppCompatButton>(R.id.btn_location).tag == "A") {
            presenter.searchType = rest
            presenter.searchTypePage = rest
            presenter.locationSearchString = ""
            presenter.searchToken = 1
        } else if (findViewById<AppCompatButton>(R.id.btn_restaurants).tag == "A" && findViewById<AppCompatButton>(R.id.btn_location).tag == "B") {
            presenter.searchType = loc
            presenter.searchTypePage = loc
            presenter.searchToken = 2

        } else if (findViewById<AppCompatButton>(R.id.btn_restaurants).tag == "B" && findViewById<AppCompatButton>(R.id.btn_location).tag == "B"){
            presenter.searchType = "$rest|$loc"
            presenter.searchTypePage = "$rest|$loc"
            presenter.searchToken = 3
        } else {
            if (!isSingleLocation) {
                presenter.searchType = ""
                presenter.searchTypePage = ""
            } else {
                presenter.searchType = loc
                presenter.searchTypePage = loc
            }
            presenter.searchToken = 3
        }
        // Runs after the type and token are set, so handleTextClear sees the updated fields along
        // with the current text.
        presenter.handleTextClear(findViewById<EditText>(R.id.search_text).text.toString())

    }

    /**
     * Shows the clear icon and the results list together. hideClearSearchIcon hides both.
     */
    override fun showClearSearchIcon() {
        findViewById<ImageView>(R.id.clear_search1).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
    }

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.loading_overlay1).visibility = View.VISIBLE
    }
}
