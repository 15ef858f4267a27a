/*
 * Renders DNS rows from comma-separated items holding latency, provider and two server addresses,
 * with newlines stripped first, and colors the latency by what pingColor returns for it.
 */
package app.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.soldemex.proxyfree.R

class DnsColorListAdapter(private val activity: Activity, private val items: List<String>) : ArrayAdapter<String>(activity, R.layout.dnslist, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        val rowView = inflater.inflate(R.layout.dnslist, null, true)

        val provider = rowView.findViewById<TextView>(R.id.provider)
        val dns1 = rowView.findViewById<TextView>(R.id.dns1)
        val dns2 = rowView.findViewById<TextView>(R.id.dns2)
        val latency = rowView.findViewById<TextView>(R.id.lacenty)

        val list = items[position].replace("\n","").split(",")

        // Provider names are cut to four characters, so "abcdefg" shows as "abcd".
        provider.text = list[1].take(4)
        dns1.text = list[2]
        dns2.text = list[3]
        latency.text = list[0]

        // Only the first three characters are parsed, so "042ms" gives 42; a latency shorter than
        // three characters, or with non-digits there, throws.
        val ping = list[0].substring(0, 3); latency.setTextColor(Color.parseColor(pingColor(ping.toInt())))

        return rowView
    }

}
