/*
 * Lists installed apps as "label•package•status" strings for ApplicationListAdapter, filters them
 * from the toolbar search, and switches between a standard per-app tunneling mode and a full
 * tunneling mode. onCreate reads ENABLEFULLVPN from the default shared preferences and may set
 * VpnConfig.mode to 1. It then fills appEntries from non-system and updated system apps. The menu
 * handlers rebuild appEntries or a temporary list and attach a new adapter, and three of them
 * refuse to act while VpnConfig.mode is 1. The mode switch rewrites APPLIST, APPLISTTEMP and
 * ENABLEFULLVPN, pushes the result into VpnConfig, then opens DashboardActivity and finishes.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapter.ApplicationListAdapter
import app.adapter.VpnConfig
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

class ApplicationsActivity : AppCompatActivity() {

    /**
     * Backing list for the main listing and the only source the search filter reads. Each entry
     * joins label, package name and a status word with "•", so sorting orders mainly by label. The
     * reset action builds a separate list and leaves this one untouched.
     */
    var appEntries : MutableList<String> = mutableListOf()

    /**
     * Finishes without calling super and swaps the default exit animation for a fade.
     */
    override fun onBackPressed() {
        // User pressed back soft button - cancel
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applications)

        val toolbarapps = findViewById<Toolbar>(R.id.toolbarapps)
        setSupportActionBar(toolbarapps)
        toolbarapps.setTitleTextColor(resources.getColor(R.color.ic_launcher_background))
        supportActionBar?.let {
            it.title = "Apps using VPN gateway"
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }


        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Check whether full VPN was enabled
        if(prefs.getString("ENABLEFULLVPN","")=="1"){
            VpnConfig.mode = 1
            supportActionBar?.title = "Using full tunneling VPN"
        }

        val listView = findViewById<ListView>(R.id.listView)
        val installedApps = packageManager.getInstalledApplications(0)
        for (app in installedApps) {

            // User installed apps
            if (app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                val appName = app.loadLabel(packageManager).toString()
                val packageName = app.packageName

                // The third field is the status text passed to ApplicationListAdapter. In this
                // loop it is always OK.
                val entry = appName + "•" + packageName + "•OK"

                appEntries.add(entry)
            }

            // System apps which were updated
            if (app.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) {
                val appName = app.loadLabel(packageManager).toString()
                val packageName = app.packageName

                val entry = appName + "•" + packageName + "•OK"

                appEntries.add(entry)
            }
        }
        // Sorting uses plain case-sensitive string order, so "Zoom•…" comes before "calendar•…"
        // because 'Z' (90) is less than 'c' (99).
        appEntries.sort()
        listView.adapter = ApplicationListAdapter(this, appEntries)

    }

    /**
     * Inflates two menu resources into the same menu, then wires the search action view to
     * refilter appEntries on every keystroke. Returning true lets the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.applications, menu)
        menuInflater.inflate(R.menu.search, menu)

        val item = menu.findItem(R.id.action_search)
        val searchView = item.actionView as SearchView

        // Lets the expanded search field fill the whole toolbar instead of stopping at its default
        // width cap.
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.queryHint = Html.fromHtml("<font color = #AAAAAA>" + "Type search here..." + "</font>");

        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling, since filtering
            // already ran on each change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Matches a case-insensitive substring anywhere in the entry string, so label, package
            // and status all count. Since every entry here ends in "•OK", the query "ok" keeps
            // them all, and an empty query restores the full list. A null newText becomes the text
            // "null".
            override fun onQueryTextChange(newText: String?): Boolean {

                // When full VPN mode search
                if(VpnConfig.mode==1){
                    var list: MutableList<String> = mutableListOf()
                    for (i in appEntries) {
                        val ignoreCaseString = i.toLowerCase()
                        val ignoreCaseQuery = newText.toString().toLowerCase()

                        if (ignoreCaseString.contains(ignoreCaseQuery)) {
                            list.add(i)
                        }
                    }
                    // A new adapter is built over a filtered copy, and appEntries itself never
                    // shrinks, so deleting characters widens the results again.
                    val adapter = ApplicationListAdapter(this@ApplicationsActivity, list)
                    findViewById<ListView>(R.id.listView).adapter = null
                    findViewById<ListView>(R.id.listView).adapter = adapter
                    return true
                }else{
                    // Standard mode search
                    var list: MutableList<String> = mutableListOf()
                    for (i in appEntries) {

                        val ignoreCaseString = i.toLowerCase()
                        val ignoreCaseQuery = newText.toString().toLowerCase()

                        if (ignoreCaseString.contains(ignoreCaseQuery)) {
                            list.add(i)
                        }
                    }
                    val adapter = ApplicationListAdapter(this@ApplicationsActivity, list)
                    findViewById<ListView>(R.id.listView).adapter = null
                    findViewById<ListView>(R.id.listView).adapter = adapter
                    return true
                }
            }
        })
        return true
    }
    /**
     * Each handled branch evaluates to true, the guarded early returns also return true, and
     * unknown ids go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { return when (item.itemId) {
        R.id.action_default -> {

            // To prevent of using standard apps mode when full VPN mode is enabled
            if(VpnConfig.mode==1){
                ToneGenerator(AudioManager.STREAM_ALARM, 50).startTone(93, 250)
                toast("Disable full tunneling mode first!")
                return true
            }
            val listView = findViewById<ListView>(R.id.listView)
            val installedApps = packageManager.getInstalledApplications(0)
            // Clearing first keeps repeated taps from stacking duplicate entries.
            appEntries.clear()
            for (app in installedApps) {

                // User installed apps
                if (app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    val appName = app.loadLabel(packageManager).toString()
                    val packageName = app.packageName
                    val entry = appName + "•" + packageName + "•OK"
                    appEntries.add(entry)
                }

                // System apps which were updated
                if (app.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) {
                    val appName = app.loadLabel(packageManager).toString()
                    val packageName = app.packageName
                    val entry = appName + "•" + packageName + "•OK"
                    appEntries.add(entry)
                }
            }
            appEntries.sort()
            listView.adapter = ApplicationListAdapter(this, appEntries)

            true
        }
        R.id.action_reset ->{

            // To prevent of using standard apps mode when full VPN mode is enabled
            if(VpnConfig.mode==1){
                ToneGenerator(AudioManager.STREAM_ALARM, 50).startTone(93, 250)
                toast("Disable full tunneling mode first!")
                return true
            }

            // Clear all application connections
            with(PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()) {
                putString("APPLIST","")
                apply()
            }

            val listView = findViewById<ListView>(R.id.listView)
            val installedApps = packageManager.getInstalledApplications(0)
            // Builds a separate list of every installed app, unupdated system apps included, each
            // tagged RESET. appEntries keeps its previous contents.
            var tempAppEntries: MutableList<String> = mutableListOf()
            for (app in installedApps) {
                val appName = app.loadLabel(packageManager).toString()
                val packageName = app.packageName
                val entry = appName + "•" + packageName + "•RESET"
                tempAppEntries.add(entry)
            }

            tempAppEntries.sort()
            listView.adapter = ApplicationListAdapter(this, tempAppEntries)

            true
        }
        R.id.action_showall -> {

            // To prevent showing of all apps when full VPN mode is enabled
            if(VpnConfig.mode==1){
                ToneGenerator(AudioManager.STREAM_ALARM, 50).startTone(93, 250)
                toast("Disable full tunneling mode first!")
                return true
            }

            val listView = findViewById<ListView>(R.id.listView)
            val installedApps = packageManager.getInstalledApplications(0)
            // No flag check in this loop, so system apps that were never updated appear too.
            appEntries.clear()
            for (app in installedApps) {
                val appName = app.loadLabel(packageManager).toString()
                val packageName = app.packageName
                val entry = appName + "•" + packageName + "•OK"
                appEntries.add(entry)
            }
            appEntries.sort()
            listView.adapter = ApplicationListAdapter(this, appEntries)
            true
        }
        R.id.action_swapmode ->{

            // To change from standard mode to full VPN mode or vice versa
            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            with(prefs.edit()) {

                // A stored "1" leads to the disable dialog. Anything else, including a missing
                // key, leads to the enable dialog.
                if(prefs.getString("ENABLEFULLVPN","")=="1") {

                    val builder = AlertDialog.Builder(this@ApplicationsActivity)
                    builder.setMessage("Do you want to disable full VPN (system will switch back to standard mode, only applications you specify will go through VPN gateway)?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", DialogInterface.OnClickListener{
                                // On confirm, APPLIST gets back the per-app list saved in
                                // APPLISTTEMP when full mode was entered. Reading APPLIST right
                                // after apply() returns the new value, because apply() updates
                                // memory first.
                                dialog, id -> putString("APPLIST", prefs.getString("APPLISTTEMP", "").toString())
                                putString("ENABLEFULLVPN", "0")
                                apply()
                                appEntries.clear()
                                VpnConfig.mode = 0
                                VpnConfig.setAppList(prefs.getString("APPLIST", "").toString())
                                toast("Enabled application tunneling mode.")
                                AnkoInternals.internalStartActivity(this@ApplicationsActivity, DashboardActivity::class.java, arrayOf())
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                finish()
                            }).setNegativeButton("Cancel", DialogInterface.OnClickListener{
                                // setCancelable(false) blocks back and outside touches, so Yes and
                                // Cancel are the only ways to close the dialog.
                                dialog, id -> dialog.cancel()
                            })
                    val alert = builder.create()
                    alert.setTitle("Confirm")
                    alert.show()
                    // The message view and buttons are looked up after show(). Inter-word
                    // justification needs API 26 (O), so older devices keep the default alignment.
                    val textView = alert.findViewById<TextView>(android.R.id.message)
                    if (textView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        textView.justificationMode = JUSTIFICATION_MODE_INTER_WORD
                    }
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorAccent))
                }else{
                    val builder = AlertDialog.Builder(this@ApplicationsActivity)
                    builder.setMessage("Do you want to enable full VPN (all connections in the phone go through VPN gateway)?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", DialogInterface.OnClickListener{
                                // On confirm, the current per-app APPLIST is kept in APPLISTTEMP
                                // for the disable path to restore, and APPLIST becomes the marker
                                // "fullvpn".
                                dialog, id -> putString("APPLISTTEMP", prefs.getString("APPLIST", "").toString())
                                putString("APPLIST", "fullvpn")
                                putString("ENABLEFULLVPN", "1")
                                apply()
                                appEntries.clear()
                                VpnConfig.mode = 1
                                VpnConfig.setAppList(prefs.getString("APPLIST", "").toString())
                                toast("Enabled full tunneling mode.")
                                // appEntries is refilled with non-system apps tagged RESET just
                                // before this activity finishes.
                                val installedApps = packageManager.getInstalledApplications(0)
                                for (app in installedApps) {
                                    if (app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                                        val appName = app.loadLabel(packageManager).toString()
                                        val packageName = app.packageName
                                        val entry = appName + "•" + packageName + "•RESET"
                                        appEntries.add(entry)
                                    }
                                }
                                AnkoInternals.internalStartActivity(this@ApplicationsActivity, DashboardActivity::class.java, arrayOf())
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                finish()
                            }).setNegativeButton("Cancel", DialogInterface.OnClickListener{
                            dialog, id -> dialog.cancel()
                        })
                    val alert = builder.create()
                    alert.setTitle("Confirm")
                    alert.show()
                    val textView = alert.findViewById<TextView>(android.R.id.message)
                    if (textView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        textView.justificationMode = JUSTIFICATION_MODE_INTER_WORD
                    }
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorAccent))
                }
                apply()
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    } }


    /**
     * The toolbar up arrow acts like back: fade out and finish.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
