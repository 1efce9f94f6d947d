/*
 * Shows each membership as a row with its number and an image marking whether it is the selected
 * default. The default passed in decides which row is marked, and the first row stands in when no
 * default is stored.
 */
package uk.co.evvilor.app.ui.main.account

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import uk.co.evvilor.app.R
import uk.co.evvilor.app.model.Membership

class MembershipListAdapter(
    private val context: Activity,
    private val membershipList: ArrayList<Membership>,
    private val defaultMembership: String
) : ArrayAdapter<Membership>(context, R.layout.membership_list, membershipList) {

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call without a parent, and the recycled view passed in is
        // never reused.
        val rowView = inflater.inflate(R.layout.membership_list, null, true)
        val membershipNumber = rowView.findViewById(R.id.membership_number) as TextView
        val selectionStatus = rowView.findViewById(R.id.image_selection_status) as ImageView
        membershipNumber.text = membershipList[position].number
        // For example, with rows A and B: an empty default marks row 0, a default of B marks only
        // row 1, and a non-empty default matching no row marks nothing.
        selectionStatus.setImageResource(
            if (defaultMembership == membershipList[position].number
                || (position == 0 && defaultMembership == "")
            )
                R.drawable.ic_rb_selected
            else
                R.drawable.ic_rb_unselected
        )

        return rowView
    }
}
