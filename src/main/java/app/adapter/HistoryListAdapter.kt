/*
 * Fills a history row with a flag image and five text fields taken from one split item. Field 0 is
 * a code whose lowercase form, prefixed with "iso", names the flag drawable.
 */
package app.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.soldemex.proxyfree.R

class HistoryListAdapter(private val activity: Activity, private val items: List<String>) : ArrayAdapter<String>(activity, R.layout.history, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        val rowView = inflater.inflate(R.layout.history, null, true)

        val flags = rowView.findViewById<ImageView>(R.id.flags)
        val description = rowView.findViewById<TextView>(R.id.description)
        val strength = rowView.findViewById<TextView>(R.id.strength)
        val timeline = rowView.findViewById<TextView>(R.id.timeline)
        val username = rowView.findViewById<TextView>(R.id.username)
        val password = rowView.findViewById<TextView>(R.id.password)

        try {
            val list = items[position].split(*charArrayOf())
            // getIdentifier finds the drawable by name at runtime, so "US" looks up
            // "drawable/isous"; it returns 0 when no such drawable exists.
            flags.setImageResource(activity.resources.getIdentifier("drawable/iso" + list[0].toLowerCase(), null, activity.packageName))
            description.text = list[1]
            strength.text = list[2]
            timeline.text = list[3]
            username.text = list[4]
            password.text = list[5]
        } catch (e: Exception) {}
        return rowView
    }
}
