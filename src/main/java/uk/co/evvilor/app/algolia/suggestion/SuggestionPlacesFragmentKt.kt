@file:JvmName("SuggestionPlacesFragmentKt")

package uk.co.evvilor.app.algolia.suggestion

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

fun Activity.hideKeyboard() {
    // With nothing focused, a new view that is not attached to any window is used.
    val view = currentFocus ?: View(this)
    hideKeyboard(view)
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view or no activity.
    view?.let { activity?.hideKeyboard(it) }
}
