/*
 * Builds the same server rows as ColoredServerListAdapter, but for entries whose fields begin with
 * latency: 0 latency, 1 points, 2 description, 3 Mbps, 4 hostname, 5 location. Each entry is split
 * on "•" after its newlines are removed. The first three characters of the latency choose the text
 * colour through pingColor. An out-of-range index or an unparsable number stops filling the row at
 * that point.
 */
package app.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.soldemex.proxyfree.R
import java.util.Locale

class ColoredServerListAltAdapter(val activity: Activity, val items: MutableList<String>) :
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
        try {
            val list = items[position].replace("\n", "").split("•")
            // A location of two characters or fewer gets no flag. Longer ones use their lowercased
            // first two letters, so "US East" loads drawable/isus.
            if(list[5].length > 2){
                imgView.setImageResource(activity.resources.getIdentifier("drawable/iso"+list[5].substring(0, 2).lowercase(Locale.getDefault()), null, activity.packageName))
            }
            hostnameTxt.text = list[4]
            locationTxt.text = list[5]
            strengthTxt.text = list[1] + " points → " + list[3] + " Mbps"
            descriptionTxt.text = list[2]
            lacentyTxt.text = list[0]
            // Hostname and latency share one colour. "085 ms" parses to 85, which falls in the
            // band above 80 and gives #009090.
            hostnameTxt.setTextColor(Color.parseColor(pingColor(list[0].substring(0,3).toInt())))
            lacentyTxt.setTextColor(Color.parseColor(pingColor(list[0].substring(0,3).toInt())))
        } catch (e: Exception) {
            // Rows with missing or malformed fields keep whatever was filled in so far
        }
        return rowView
    }
}
