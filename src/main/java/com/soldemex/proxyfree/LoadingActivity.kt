/*
 * Startup screen that stops any running VPN session, downloads the server and DNS lists, saves
 * them with default settings, then opens the dashboard. onCreate sends a disconnect intent to
 * SstpVpnService and starts an IO coroutine. If either download fails, the coroutine shows a toast
 * and ends, leaving this screen up. Otherwise it writes the lists and defaults to shared
 * preferences, sets DNS on VpnConfig, waits, and switches to the main thread to open
 * DashboardActivity.
 */
package com.soldemex.proxyfree

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import app.adapter.VpnAction
import app.adapter.VpnConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.net.URL
import kotlin.system.exitProcess

class LoadingActivity : AppCompatActivity() {

    /**
     * Closes every activity in the task and then ends the process, so back never returns to an
     * earlier screen.
     */
    public override fun onBackPressed() {
        finishAffinity()
        exitProcess(-1)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The disconnect intent is sent before the layout is set and before any list is fetched.
        applicationContext.startService(Intent(applicationContext, SstpVpnService::class.java).setAction(VpnAction.ACTION_DISCONNECT.action))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        toast("Fetching serverlist...")
        GlobalScope.launch(Dispatchers.IO) {
            var serverList = ""
            var dnsList = ""
            try {
                // LISTSERVER points the two lists at another address (the list server stand-in here)
                val lists = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .getString("LISTSERVER", "https://vpnlists.example/repository/")
                // The stored base is joined to the names with no separator, so it must end with
                // one; if either download throws, neither list is saved.
                serverList = URL(lists + "vpngate").readBytes().toString(Charsets.UTF_8)
                dnsList = URL(lists + "vpndns").readBytes().toString(Charsets.UTF_8)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { toast("Network connection is not stable!") }
                // Nothing retries here; the screen stays on the loading layout.
                return@launch
            }

            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val editor = prefs.edit()
            // An empty ENABLEFULLVPN marks a first run, so the full-VPN app list and mode 1 are
            // set once and later runs keep the saved values.
            if (prefs.getString("ENABLEFULLVPN", "").toString() == "") {
                editor.putString("APPLIST", "fullvpn")
                editor.putString("ENABLEFULLVPN", "1")
                VpnConfig.mode = 1
            }
            editor.putString("VPNGATE", serverList)
            editor.putString("DNSLIST", dnsList)
            // Defaults are written only when both slots are empty; if just one is set, the other
            // reaches VpnConfig as an empty string.
            if (prefs.getString("SETUPDNS1", "").toString() == "" &&
                    prefs.getString("SETUPDNS2", "").toString() == "") {
                VpnConfig.setDns1("8.8.8.8")
                VpnConfig.setDns2("8.8.4.4")
                editor.putString("SETUPDNS1", "8.8.8.8")
                editor.putString("SETUPDNS2", "8.8.4.4")
            } else {
                VpnConfig.setDns1(prefs.getString("SETUPDNS1", "").toString())
                VpnConfig.setDns2(prefs.getString("SETUPDNS2", "").toString())
            }
            // apply saves in the background, but VpnConfig already holds the DNS values for this
            // run.
            editor.apply()
            delay(3000)
            // Starting an activity and finishing this one happen on the main thread.
            withContext(Dispatchers.Main) {
                startActivity<DashboardActivity>()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }
}
