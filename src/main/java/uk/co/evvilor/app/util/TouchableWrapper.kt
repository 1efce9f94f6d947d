/*
 * Places a map inside a frame that sees every touch before its children do, and switches between
 * panning the map and scrolling the outer page based on how many fingers are down. With one
 * finger, map panning is off, the outer scroll is on and the hint overlay shows. When a second
 * finger lands, the outer scroll locks, the map pans and the hint hides. setGoogleMapAndScroll
 * must run before any touch, because dispatch force-unwraps all three fields.
 */
package uk.co.evvilor.app.util

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.maps.GoogleMap

class TouchableWrapper(context: Context) : FrameLayout(context) {
    private var mLockableScroll: LockableScrollView? = null
    private var mUseTwoFingersToScrollMap: FrameLayout? = null
    private var mGoogleMap: GoogleMap? = null
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger is added or lifted.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                mUseTwoFingersToScrollMap!!.visibility = View.VISIBLE
                mGoogleMap!!.uiSettings.isZoomGesturesEnabled = true
                mGoogleMap!!.uiSettings.isScrollGesturesEnabled = false
                mLockableScroll!!.isScrollingEnabled = true
            }
            MotionEvent.ACTION_UP -> {
                mGoogleMap!!.uiSettings.isZoomGesturesEnabled = true
                mGoogleMap!!.uiSettings.isScrollGesturesEnabled = false
                mLockableScroll!!.isScrollingEnabled = true
            }
            // Locking the outer scroll stops the page from taking two-finger drags that are meant
            // to pan the map.
            MotionEvent.ACTION_POINTER_DOWN -> {
                mUseTwoFingersToScrollMap!!.visibility = View.GONE
                mLockableScroll!!.isScrollingEnabled = false
                mGoogleMap!!.uiSettings.isScrollGesturesEnabled = true
                mGoogleMap!!.uiSettings.isZoomGesturesEnabled = true
            }
            // Lifting one finger of several restores single-finger behaviour, but the hint overlay
            // stays hidden until the next ACTION_DOWN.
            MotionEvent.ACTION_POINTER_UP -> {
                mGoogleMap!!.uiSettings.isScrollGesturesEnabled = false
                mGoogleMap!!.uiSettings.isZoomGesturesEnabled = true
                mLockableScroll!!.isScrollingEnabled = true
            }
            else -> {
            }
        }
        // The settings change before the event is passed on, so the map handles this same event
        // under the new rules.
        return super.dispatchTouchEvent(event)
    }

    fun setGoogleMapAndScroll(
        googleMap: GoogleMap,
        lockableScroll: LockableScrollView,
        useTwoFingersToScrollMap: FrameLayout
    ) {
        mGoogleMap = googleMap
        mLockableScroll = lockableScroll
        mUseTwoFingersToScrollMap = useTwoFingersToScrollMap
    }
}
