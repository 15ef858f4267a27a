/*
 * Shows the saved connection history from the default shared preferences and lets the user either
 * reload one record into the current connection settings or wipe the whole history. The history is
 * one string under HISTORY, with records split on "•" and fields within a record split on "↓".
 * Choosing a record writes HOST, PORT, USERNAME, PASSWORD and FLAG back to the same preferences
 * and opens DashboardActivity. Back and the toolbar Up arrow both return to an existing
 * DashboardActivity instead of finishing this screen.
 */
package com.soldemex.proxyfree

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapter.HistoryListAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.Locale

class HistoryActivity : AppCompatActivity() {

    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        // REORDER_TO_FRONT brings an already running DashboardActivity forward rather than
        // stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        val toolbar: Toolbar = findViewById(R.id.toolbarhistory)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.ic_launcher_background))
        val ab = supportActionBar;

        if (ab != null) {
            ab.setTitle("Connection history");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = sharedPreference.edit()
        // A missing key yields the empty default, which the check below treats as no history.
        val history = sharedPreference.getString("HISTORY", "").toString()
        val listView = findViewById<ListView>(R.id.listView)

        if (history != "") {
            val historyList = history.split("•") as MutableList<String>
            // The piece after the final separator is dropped, so for "a•b•" the split gives a, b
            // and an empty string, leaving a and b.
            historyList.removeLast()
            listView.adapter = HistoryListAdapter(this, historyList)
        } else {
            toast("No connection history")
        }
        listView.setOnItemClickListener { parent, view, position, id ->
            val element = parent.getItemAtPosition(position)
            // Line breaks are stripped before splitting on "↓", so field 0 is the flag, 1 is host
            // or host:port, 4 the username and 5 the password.
            val data =
                element.toString().replace("\n", "").split("↓")
            val IP = data[1]
            var builder = AlertDialog.Builder(this)
            builder.setMessage("Do you want to reselect this server or delete all connection history?")
                .setCancelable(false)
                .setPositiveButton("Choose") { _, _ ->
                    var server = IP
                    // Without a colon the port falls back to 443, while "vpn.host:8080" gives host
                    // vpn.host and port 8080.
                    var port = "443"
                    if (IP.contains(":")) {
                        val IPandport = IP.split(":")
                        server = IPandport[0]
                        port = IPandport[1]
                    }
                    editor.putString("HOST", server.lowercase(Locale.getDefault()))
                    editor.putString("PORT", port)
                    editor.putString("USERNAME", data[4])
                    editor.putString("PASSWORD", data[5])
                    editor.putString("FLAG", data[0])
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold the new values when DashboardActivity starts.
                    editor.apply()
                    startActivity<DashboardActivity>()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                .setNeutralButton("Clear") { _, _ ->
                    val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                    builder.setMessage("Are you sure?")
                    builder.setCancelable(false)
                    val dialogClickListener =
                        DialogInterface.OnClickListener { dialog, which ->
                            editor.putString("HISTORY", "")
                            editor.apply()
                            this@HistoryActivity.findViewById<ListView>(
                                R.id.listView
                            ).adapter = null
                        }
                    builder.setPositiveButton("Agree", dialogClickListener)
                    builder.setNegativeButton("Cancel", HistoryCancelListener)
                    val dialog = builder.create()
                    dialog.setTitle("Confirm")
                    dialog.show()
                    // Dialog buttons exist only after show, so colouring them has to come after
                    // it.
                    val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    button.setTextColor(resources.getColor(R.color.colorAccent))
                }
                .setNegativeButton("Cancel", HistoryNegativeListener)
            val alert = builder.create()
            alert.setTitle("Confirm")
            alert.show()
            val button1 = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            button1.setTextColor(resources.getColor(R.color.colorAccent))
            val button2 = alert.getButton(AlertDialog.BUTTON_NEUTRAL)
            button2.setTextColor(resources.getColor(R.color.colorInactive))
        }
    }

    /**
     * Up in the toolbar behaves exactly like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
