/*
 * Renders server rows with the same field order as the coloured adapter (0 points, 1 description,
 * 2 Mbps, 3 hostname, 4 location) but without a measured latency. The latency view shows a fixed
 * placeholder and no colour is applied.
 */
package app.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.soldemex.proxyfree.R
import java.util.Locale

class ServerListAdapter(val activity: Activity, val items: MutableList<String>) :
    ArrayAdapter<String>(activity, R.layout.serverlist, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = activity.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.serverlist, null, true)
        val imgView = rowView.findViewById(R.id.flags) as ImageView
        val hostnameTxt = rowView.findViewById(R.id.hostname) as TextView
        val locationTxt = rowView.findViewById(R.id.location) as TextView
        val strengthTxt = rowView.findViewById(R.id.strength) as TextView
        val descriptionTxt = rowView.findViewById(R.id.description) as TextView
        val lacentyTxt = rowView.findViewById(R.id.lacenty) as TextView
        // Splitting happens before the try block, so only the field indexing and flag lookup below
        // are covered by its catch.
        val list = items[position].replace("\n", "").split("•")
        try {
            // A location of three or more characters supplies its lowercased first two letters as
            // the flag name, e.g. "FR Paris" becomes drawable/isfr.
            if(list[4].length > 2){
                imgView.setImageResource(activity.resources.getIdentifier("drawable/iso"+list[4].substring(0, 2).lowercase(Locale.getDefault()), null, activity.packageName))
            }
            hostnameTxt.text = list[3]
            locationTxt.text = list[4]
            strengthTxt.text = list[0] + " points → " + list[2] + " Mbps"
            descriptionTxt.text = list[1]
            lacentyTxt.text = "... ms"
        } catch (e: Exception) {
            // Rows with missing fields keep whatever was filled in so far
        }
        return rowView
    }
}
