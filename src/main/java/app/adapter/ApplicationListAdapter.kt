/*
 * Builds one row per app entry of a per-app selection list and keeps each row's toggle in step
 * with two preference records: an aggregated "APPLIST" string and a per-package "APPLIST:
 * <package>" flag of "1" or "0". Icons load on the IO dispatcher and the row views are filled on
 * the main thread. Each change is written with apply() before the stored list is read back and
 * passed to VpnConfig.setAppList; this order works because apply() updates the in-memory
 * preferences at once.
 */
package app.adapter

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.media.ToneGenerator
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.soldemex.proxyfree.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.toast

class ApplicationListAdapter(private val activity: Activity, private val items: List<String>) : ArrayAdapter<String>(activity, R.layout.serverlist, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        val rowView = inflater.inflate(R.layout.applications, null, true)

        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        val editor = sp.edit()
        val toggle = rowView.findViewById<Button>(R.id.button)
        val appicon = rowView.findViewById<ImageView>(R.id.appicon)
        val appname = rowView.findViewById<TextView>(R.id.appname)
        val pack = rowView.findViewById<TextView>(R.id.apppackage)

        // Field 0 is the display name, field 1 is the package name used for the icon and the
        // preference keys, and field 2 is a marker.
        val list = items[position].split("")

        // A "RESET" entry forces the app off and removes its package from both records, whatever
        // they held before.
        if (list[2] == "RESET") {
            toggle.text = "OFF"
            toggle.setBackgroundColor(Color.parseColor(""))

            editor.putString("APPLIST", sp.getString("APPLIST", "").toString().replace(list[1] + "", ""))
            editor.putString("APPLIST: " +  list[1], "0")
            editor.apply()
            VpnConfig.setAppList("${sp.getString("APPLIST", "")}")

            // Load the icon in the background, then fill the row on the main thread
            GlobalScope.launch(Dispatchers.IO) {
                val icon = try { context.packageManager.getApplicationIcon(list[1]) } catch (e: PackageManager.NameNotFoundException) { return@launch }
                withContext(Dispatchers.Main) {
                    appicon.setImageDrawable(icon)
                    appname.text = list[0]
                    pack.text = list[1]
                }
            }
        } else {
            // For ordinary entries the toggle state is shown only after the icon loads; a package
            // that is not installed makes the coroutine return early, leaving the row's views
            // unfilled.
            GlobalScope.launch(Dispatchers.IO) {
                val icon = try { context.packageManager.getApplicationIcon(list[1]) } catch (e: PackageManager.NameNotFoundException) { return@launch }
                withContext(Dispatchers.Main) {
                    appicon.setImageDrawable(icon)
                    appname.text = list[0]
                    pack.text = list[1]

                    // Only a stored "1" counts as on; a missing key falls back to the empty
                    // default and shows OFF.
                    if ("${sp.getString("APPLIST: " + list[1], "")}" == "1") {
                        toggle.text = ""
                        toggle.setBackgroundColor(Color.parseColor(""))
                    } else {
                        toggle.text = "OFF"
                        toggle.setBackgroundColor(Color.parseColor(""))
                    }
                }
            }
        }

        toggle.setOnClickListener {
            // While VpnConfig.mode is 1 the selection is locked: a 250 ms alarm-stream tone plays,
            // a toast is shown and nothing is saved.
            if (VpnConfig.mode == 1) {
                ToneGenerator(AudioManager.STREAM_ALARM, 50).startTone(93, 250)
                parent.context.toast("Disable full tunneling mode first!")
                return@setOnClickListener
            }

            // The button text holds the row's state, so "OFF" means this tap turns the app on.
            if (toggle.text == "OFF") {
                toggle.text = ""
                toggle.setBackgroundColor(Color.parseColor(""))

                editor.putString("APPLIST", sp.getString("APPLIST", "").toString() + list[1] + "")
                editor.putString("APPLIST: " +  list[1], "1")
                editor.apply()
                VpnConfig.setAppList("${sp.getString("APPLIST", "")}")
            } else {
                toggle.text = "OFF"
                toggle.setBackgroundColor(Color.parseColor(""))

                // String.replace strips every occurrence of the package text from the aggregated
                // string, not just the first.
                editor.putString("APPLIST", sp.getString("APPLIST", "").toString().replace(list[1] + "", ""))
                editor.putString("APPLIST: " +  list[1], "0")
                editor.apply()
                VpnConfig.setAppList("${sp.getString("APPLIST", "")}")
            }
        }

        return rowView
    }
}
