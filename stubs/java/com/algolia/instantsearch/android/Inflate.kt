// Stand-in for Algolia InstantSearch Android 3.x (not served here): layout inflation helper.
package com.algolia.instantsearch.android

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
