/*
 * Builds each row of the account menu list from a Menu item, choosing a header, main tile,
 * sub-item or blank layout. Row 0 is always a header whose layout depends on whether an upgrade is
 * required. Main items show an arrow that reflects hasChild and isExpended. A sub-item is shown
 * only while the parent at its parentIndex is expanded, so toggling isExpended on a parent and
 * refreshing the list reveals or collapses its children.
 */
package uk.co.evvilor.app.ui.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.menu.Menu
import uk.co.evvilor.app.storage.prefs.Preferences
import uk.co.evvilor.app.util.commonfunction

class AccountMenuListAdapter(
        var mCtx: Context,
        var resource: Int,
        var items: ArrayList<Menu>,
        val preferences: Preferences
) : ArrayAdapter<Menu>(mCtx, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater: LayoutInflater = LayoutInflater.from(mCtx)
        var view = layoutInflater.inflate(resource, null)

        val menu: Menu = items[position]

        // The first row is a header tile, shown as an upgrade prompt when needed
        if (position == 0) {
            // When no upgrade is required, the header row uses the empty blank layout.
            val upgradeLayout = if (commonfunction.isUpgradeRequire()) {
                R.layout.menu_upgrade_tile_item
            } else {
                R.layout.menu_blank_item
            }

            resource = upgradeLayout

            view = layoutInflater.inflate(upgradeLayout, null)

            return view
        }

        val tileLayout = R.layout.menu_tile_item
        val blankLayout = R.layout.menu_blank_item
        val subLayout = R.layout.menu_sub_item

        view = if (menu.isMainMenu) {
            resource = tileLayout
            val view = layoutInflater.inflate(tileLayout, null)

            val menuNavigation = view.findViewById<ImageView>(R.id.menuNavigation)

            // Resource 0 clears the image, so main items without children show no arrow; expanded
            // parents point down and collapsed ones point right.
            menuNavigation.setImageResource(if (menu.hasChild) {
                if (menu.isExpended) {
                    R.drawable.ic_arrow_down1
                } else {
                    R.drawable.ic_arrow_right
                }
            } else {
                0
            })

            val menuImage = view.findViewById<ImageView>(R.id.menuImage)
            menuImage.setImageResource(menu.menuImage)

            val menuText = view.findViewById<TextView>(R.id.menuText)
            menuText.text = menu.menuText

            view
        } else {
            // A parentIndex of -1 means the item has no parent, so it is always visible. Otherwise
            // parentIndex indexes items, and a collapsed parent turns this row into the blank
            // layout.
            val view = if (menu.parentIndex == -1 || items[menu.parentIndex].isExpended) {
                resource = subLayout
                val view = layoutInflater.inflate(subLayout, null)

                val menuText = view.findViewById<TextView>(R.id.subMenuText)
                menuText.text = menu.menuText

                view
            } else {
                resource = blankLayout
                layoutInflater.inflate(blankLayout, null)
            }
            view
        }

        return view
    }
}
