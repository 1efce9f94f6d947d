/*
 * Binds a list of place names to rows inflated from algolia_item_place and reports a tapped row's
 * name through onItemClick. Each ViewHolder sets its click listener once and reads its current
 * adapterPosition at click time, so a recycled holder reports the name it now shows.
 */
package uk.co.evvilor.app.ui.main.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import uk.co.evvilor.app.R

class LocationListAdapter(private val locationList: ArrayList<String>) :
    RecyclerView.Adapter<LocationListAdapter.ViewHolder>() {

    /**
     * While this is null, taps do nothing; the fragment sets it just after it creates the adapter.
     */
    var onItemClick : ((String) -> Unit)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = locationList[position]
        holder.textView.text = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.algolia_item_place, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return locationList.size
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val textView = itemView.findViewById<View>(R.id.place_name) as TextView
        init {
            itemView.setOnClickListener {
                onItemClick?.invoke(locationList[adapterPosition])
            }
        }
    }
}
