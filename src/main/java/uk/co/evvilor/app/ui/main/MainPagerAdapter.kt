/*
 * Supplies the three main tabs to a ViewPager and routes back presses to whichever tab fragment is
 * currently primary. setPrimaryItem records the shown fragment, and onBackPressed forwards to it.
 */
package uk.co.evvilor.app.ui.main

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import uk.co.evvilor.app.algolia.SearchFragment
import uk.co.evvilor.app.ui.main.mainaccount.MainAccountFragment
import uk.co.evvilor.app.ui.main.plus.PlusFragment

class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private var backFlagInterface: BackFlagInterface? = null

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    /**
     * Positions 0, 1 and 2 map to the account, search and plus pages; any other position throws.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 ->
                return MainAccountFragment.newInstance()

            1 ->
                return SearchFragment()

            2 ->
                //for plus
                PlusFragment.newInstance()
            else -> throw Exception("Unknown position $position.")
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    fun onBackPressed(): Boolean {

        // Returns false until setPrimaryItem has stored a page, so the caller then handles back
        // itself.
        return if (backFlagInterface != null) backFlagInterface!!.onBackPressed() else false

    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, anObject: Any) {
        // Every page fragment must implement BackFlagInterface, or the cast below throws
        // ClassCastException.
        if (backFlagInterface !== anObject) {
            backFlagInterface = anObject as BackFlagInterface
        }

        super.setPrimaryItem(container, position, anObject)

    }

    companion object {
        private const val NUM_ITEMS = 3
    }

}
