/*
 * Lists DNS providers read from the DNSLIST preference, then probes each one in the background and
 * redraws the list sorted by connection time. Records are split on "•" and fields on commas, with
 * field 0 the name ending in the port and fields 1 and 2 the two addresses. The probes prepend
 * "NNN ms," to each record and collect the results in the shared entries list. sortMode switches
 * from 0 to 1 when that list is shown, which shifts every field index by one for the click
 * handler. Tapping a row and agreeing stores both addresses in VpnConfig and in
 * SETUPDNS1/SETUPDNS2, then returns to DNSActivity.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapter.DnsColorListAdapter
import app.adapter.DnsListAdapter
import app.adapter.VpnConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Collections

class ListActivity : AppCompatActivity() {
    /**
     * 0 while rows come straight from DNSLIST, 1 once the latency-prefixed, sorted entries are on
     * screen.
     */
    var sortMode = 0
    /**
     * Filled concurrently by the probe coroutines, so every add synchronizes on the list itself.
     */
    private val entries = mutableListOf<String>()
    override fun onBackPressed() {
        val intent = Intent(this, DNSActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar: Toolbar = findViewById(R.id.toolbarlist)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.ic_launcher_background))
        val ab = supportActionBar;

        if (ab != null) {
            ab.setTitle("DNS Providers");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = sharedPreference.edit()

        val dnsliststring = sharedPreference.getString("DNSLIST", "").toString()
        val dnsList = dnsliststring.split("•")

        // The unprobed list is shown at once, so the screen is usable while the probes run.
        val dnsListA = DnsListAdapter(this, dnsList)
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = dnsListA
        GlobalScope.launch(Dispatchers.IO) {
            // Each server gets its own child async inside this one, and the outer job completes
            // only after all children finish, so the await below waits for every probe.
            val ping = async {
                for (server in dnsList) {
                    async {
                        try {
                            if (server != "") {
                                // A record with fewer than two fields throws here, and the outer
                                // catch drops it silently.
                                val serv = server.replace("\n", "").split(",")
                                val IP = serv.get(1)
                                // Records with an address shorter than seven characters are
                                // skipped and never reach entries.
                                if (IP.length >= 7) {
                                    // the last three characters of the name field hold the port
                                    val port = serv.get(0).takeLast(3)
                                    // Stays 999 when the connect fails or times out or the port is
                                    // not a number, so such servers sort last but are still
                                    // listed.
                                    var latency = "999"

                                    try {
                                        // Milliseconds, so a probe that hits this limit gives up
                                        // and keeps 999.
                                        val timeout = 1999
                                        val timeBefore = System.currentTimeMillis()
                                        // use closes the socket right after connecting, so only
                                        // the TCP connect is timed.
                                        Socket().use { socket ->
                                            socket.sendBufferSize = 8
                                            socket.connect(
                                                InetSocketAddress(IP, Integer.parseInt(port)),
                                                timeout
                                            )
                                        }
                                        val timeAfter = System.currentTimeMillis()
                                        // A zero-time connect counts as 1 ms and anything above
                                        // 999 is capped, so the latency always has at most three
                                        // digits.
                                        val lag: Long =
                                            if (timeAfter - timeBefore <= 0) 1 else timeAfter - timeBefore
                                        val cappedLag: Long = if (lag > 999) 999 else lag
                                        // Zero padding keeps the string sort numeric: 45 ms
                                        // becomes "045 ms" and sorts before "120 ms", whereas an
                                        // unpadded "45" would come after "120".
                                        latency = cappedLag.toString().padStart(3, '0')
                                    } catch (e: Exception) {
                                    }
                                    synchronized(entries) {
                                        entries.add(latency + " ms" + "," + server.replace("\n", ""))
                                    }
                                }
                            }
                        } catch (e: Exception) {}
                    }
                }
            }
            ping.await() // async ping
            ping.cancel() // cancel ping action
            sortMode = 1
            // This is a plain string sort, ordered by the padded latency prefix.
            Collections.sort(entries)
            val dnsListAdapter = DnsColorListAdapter(this@ListActivity, entries)
            // Adapter changes have to run on the main thread.
            withContext(Dispatchers.Main) {
                listView.adapter = null
                listView.adapter = dnsListAdapter
            }
        }

        listView.setOnItemClickListener { parent, view, position, id ->
            var element = parent.getItemAtPosition(position)
            val data = element.toString().replace("\n", "").split(",")
            var IP1 = data[1]
            var IP2 =  data[2]
            // Drops the last four characters of the name, removing the three-character port and
            // the character before it.
            var notes = data[0].dropLast(4)

            if(sortMode == 1)  {
                notes = data[1].dropLast(4)
                IP1 = data[2]
                IP2 = data[3]
            }


            val builder = AlertDialog.Builder(this)
            builder.setMessage("Do you want choose " + notes + " with combo 2 address:\n→" + IP1 + "\n→" + IP2 + "?")
            builder.setCancelable(false)
            val dialogClickListener =
                DialogInterface.OnClickListener { dialog, which ->
                    VpnConfig.setDns1(IP1);
                    VpnConfig.setDns2(IP2);
                    editor.putString("SETUPDNS1", IP1)
                    editor.putString("SETUPDNS2", IP2)
                    editor.apply()
                    toast("You have set up DNS:\n→" + VpnConfig.dns1 + "\n→" + VpnConfig.dns2)
                    startActivity<DNSActivity>()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            builder.setPositiveButton("Agree", dialogClickListener)
            builder.setNegativeButton("Cancel", DnsCancelListener)
            val dialog = builder.create()
            dialog.setTitle("Confirm")
            dialog.show()
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Up in the toolbar behaves exactly like Back, returning to an existing DNSActivity.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
