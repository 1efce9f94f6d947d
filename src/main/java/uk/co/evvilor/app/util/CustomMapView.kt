/*
 * Wraps the map's inflated content in a TouchableWrapper and returns the wrapper as the fragment's
 * root, while getView still reports the inner map content.
 */
package uk.co.evvilor.app.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.SupportMapFragment

class CustomMapView : SupportMapFragment() {
    private var mOriginalContentView: View? = null
    lateinit var mTouchView: TouchableWrapper

    override fun getView(): View? {
        return mOriginalContentView
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState)
        // Throws if the fragment has no activity when its view is created.
        mTouchView = TouchableWrapper(activity!!)
        mTouchView.addView(mOriginalContentView)
        return mTouchView
    }


}
