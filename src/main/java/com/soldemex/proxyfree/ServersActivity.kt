/*
 * Shows the server list saved in the VPNGATE preference, then enriches it in two background passes
 * before it allows sorting and filtering. onCreate shuffles and shows the raw entries and starts
 * ServerListInitializer on the IO dispatcher. That pass resolves each host to an IPv4 address,
 * appends the entry with its address to rawServerList, and then calls loadServerList on the main
 * thread. loadServerList sets loadState to 0, clears both entry lists and starts ServerListLoader,
 * whose results reach a ColoredServerListAdapter. Shuffle, both sorts, search filtering and
 * pull-to-refresh act only when loadState is 1. Picking a row writes the connection preferences
 * and returns to DashboardActivity.
 */
package com.soldemex.proxyfree

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.Layout
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ColoredServerListAdapter
import app.adapter.ColoredServerListAltAdapter
import app.adapter.ServerListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast
import java.net.Inet4Address
import java.util.Collections

/**
 * Holds resolved server entries; the Analyzing subtitle and loadServerList are driven from the
 * suspending steps below.
 */
class ServersActivity : AppCompatActivity() {
    /**
     * Counts the hosts that ServerListInitializer resolved; the toolbar title shows it after a
     * shuffle or sort.
     */
    var serverCount = 0
    /**
     * 0 while analysis runs, and loadServerList sets it back to 0; the menu, search and refresh
     * handlers act only when it equals 1.
     */
    var loadState = 0
    /**
     * The list that shuffle, sort-by-score and search work on; it is reordered in place, so the
     * adapter built on it shows the new order.
     */
    var serverEntries: MutableList<String> = mutableListOf<String>()
    /**
     * Sorted and shown through ColoredServerListAltAdapter by the sort-by-latency action; cleared
     * on each reload.
     */
    var latencyEntries: MutableList<String> = mutableListOf<String>()
    /**
     * Resolved entries, each the source line without newlines, a bullet, its IPv4 address and a
     * down-arrow separator, so "a•x↓b•y↓" ends with a separator and splits into a trailing empty
     * element.
     */
    var rawServerList = ""
    /**
     * Brings the existing DashboardActivity to the front without calling super or finish, so this
     * activity stays on the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_servers)
        val toolbar = findViewById<Toolbar>(R.id.toolbarserverlist)
        this.setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(getResources().getColor(R.color.ic_launcher_background))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle("Server List")
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        val pref = PreferenceManager.getDefaultSharedPreferences(
            getApplicationContext()
        )
        val edit = pref.edit()
        // An unset preference gives "", which splits into one empty entry; ServerListInitializer
        // fails on that entry and skips it.
        val servers = pref.getString("VPNGATE", "").toString().split("↓").toMutableList()

        Collections.shuffle(servers)

        // The raw entries use the plain adapter until the loader supplies a coloured one.
        val adapter = ServerListAdapter(this, servers)
        val list = findViewById<ListView>(R.id.listView)
        list.setAdapter(adapter)
        //Set List
        GlobalScope.launch(Dispatchers.IO) { ServerListInitializer(this@ServersActivity, servers)() }
        // Strips newlines from the clicked row and splits it on the bullet; too few fields, a
        // non-numeric score or a first field under four characters falls into the empty catch, so
        // the click does nothing.
        list.setOnItemClickListener { listview, itemView, itempos, id ->
            try {
                val item_data = listview.getItemAtPosition(itempos).toString()
                val item_data_replaced = item_data.replace("\n", "")
                val item_list = item_data_replaced.split("•")
                var remote_host_server = item_list[3]
                var remote_location = item_list[4]
                var vpn_desc_data_speed = ""
                // The character at index 3 of field 0 chooses the layout: a space shifts every
                // field by one (score 1, speed 3, host 4, location 5), otherwise score is 0, speed
                // 2, host 3 and location 4.
                val vpn_latency = item_list[0].substring(3,4)
                if (vpn_latency == " ") {
                    // parseInt normalises the score, so a field "07" shows as "7 points → …".
                    vpn_desc_data_speed = Integer.parseInt(item_list[1]).toString()+" points → "+item_list[3]+" Mbps"
                    remote_host_server = item_list[4]
                    remote_location = item_list[5]
                } else {
                    vpn_desc_data_speed = Integer.parseInt(item_list[0]).toString()+" points → "+item_list[2]+" Mbps"
                }
                val builderSingle = AlertDialog.Builder(this@ServersActivity)
                builderSingle.setMessage("Do you want choose server:\n\n"+remote_host_server+"\n\n"+remote_location+"\n\n"+vpn_desc_data_speed+"?")
                builderSingle.setCancelable(false)
                // Nothing is saved unless the user confirms; Cancel only closes the dialog.
                builderSingle.setPositiveButton("→ Agree", DialogInterface.OnClickListener { dialog, which ->
                    var remote_final_host = remote_host_server
                    var remote_final_port = "443"
                    // "abc:992" splits into host "abc" and port "992"; without a colon the port
                    // stays "443".
                    if (remote_host_server.contains(":")) {
                        val remote_list = remote_host_server.split(":")
                        remote_final_host = remote_list[0]
                        remote_final_port = remote_list[1]
                    }
                    // These are the keys SstpVpnService reads when it starts.
                    edit.putString("HOST", remote_final_host.toLowerCase())
                    edit.putString("PORT", remote_final_port)
                    edit.putString("USERNAME", "vpn")
                    edit.putString("PASSWORD", "vpn")
                    edit.putString("STRENGTH", vpn_desc_data_speed)
                    // Keeps the first two lower-cased characters of the location, so "Ab…" gives
                    // "ab", which the VPN service builds a drawable name from.
                    edit.putString("FLAG", remote_location.toLowerCase().substring(0, 2))
                    edit.apply()
                    // Starts DashboardActivity with no extras.
                    AnkoInternals.internalStartActivity(this@ServersActivity, DashboardActivity::class.java, arrayOf())
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                })
                builderSingle.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> })
                val alertDialog = builderSingle.create()
                alertDialog.setTitle("Confirm")
                alertDialog.show()

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (e: Exception) {
            }
        }
        //Pull-to-Refresh
        val pullToRefresh = findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // The spinner stops at once, and any reload continues in the background.
        pullToRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            pullToRefresh.setRefreshing(false)
            try {
                // Re-reads and reshuffles the preference list for immediate display;
                // loadServerList then measures again over the rawServerList already built, so
                // hosts are not resolved again.
                if (loadState == 1) {
                    val refreshed_list = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("VPNGATE", "").toString().split("↓").toMutableList()
                    val list = findViewById<ListView>(R.id.listView)
                    Collections.shuffle(refreshed_list)
                    val adapter = ServerListAdapter(this, refreshed_list)
                    list.setAdapter(null)
                    list.setAdapter(adapter)
                    loadServerList()
                } else {
                    toast("Please wait a moment...")
                }
            } catch (e: Exception) {
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.servers, menu)
        getMenuInflater().inflate(R.menu.search, menu)
        val searchMenuItem = menu.findItem(R.id.action_search)
        val searchView = searchMenuItem.getActionView() as SearchView
        searchView.setMaxWidth(Integer.MAX_VALUE)
        searchView.setQueryHint(Html.fromHtml("<font color = #F0F0F0>" + "Type search here..." + "</font>"))
        searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // Returning false leaves submit handling to SearchView's default behaviour.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                // Runs on every change to the query, not only on submit.
                override fun onQueryTextChange(s: String?): Boolean {
                    if (loadState == 0) {
                        val builderSingle = AlertDialog.Builder(this@ServersActivity)
                        builderSingle.setMessage("You should wait until analysis is complete and then use filter feature!")
                        builderSingle.setCancelable(false)
                        builderSingle.setNegativeButton("Close", DialogInterface.OnClickListener { dialog, which -> })
                        val alertDialog = builderSingle.create()
                        alertDialog.setTitle("Notice")
                        alertDialog.show()
                        val messageText = alertDialog.findViewById<TextView>(android.R.id.message)
                        // Inter-word justification is only available from API 26.
                        if ((messageText != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            messageText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD)
                        }
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        // Case-insensitive substring match over serverEntries: the query "JA"
                        // keeps every entry that contains "ja" in any case, and an empty query
                        // keeps every entry.
                        val filteredValues: MutableList<String> = mutableListOf<String>()
                        for (value1 in serverEntries) {
                            if (value1.toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredValues.add(value1)
                            }
                        }

                        val adapter = ColoredServerListAdapter(this@ServersActivity, filteredValues)
                        val list = findViewById<ListView>(R.id.listView)
                        list.setAdapter(null)
                        list.setAdapter(adapter)
                    }
                    return true
                }
            }
        )
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //Reload list
    fun loadServerList() {
        // Clears both measured lists so that results from an earlier pass don't mix in;
        // rawServerList and serverCount are kept.
        loadState = 0
        serverEntries.clear()
        latencyEntries.clear()
        // Because of the trailing separator, the last element of server_list is empty.
        val server_list = rawServerList.split("↓")
        //Set List
        GlobalScope.launch(Dispatchers.IO) { ServerListLoader(this@ServersActivity, server_list)(this) }
    }
    //Actionbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_shuffe -> {
                try {
                    if (loadState == 1) {
                        // Shuffles in place, so later searches also see the new order.
                        Collections.shuffle(serverEntries)
                        val adapter = ColoredServerListAdapter(
                            this,
                            serverEntries
                        )
                        val list = findViewById<ListView>(R.id.listView)
                        list.setAdapter(null)
                        list.setAdapter(adapter)
                        supportActionBar?.setTitle(serverCount.toString()+" VPN Gate servers")
                    } else {
                        toast("Please wait a moment...")
                    }
                } catch (e: Exception) {
                }
                return true
            }
            R.id.action_sortbylacenty -> {
                try {
                    if (loadState == 1) {
                        // String natural order compares character by character from the start, so
                        // entries order by their leading text and not by numeric value.
                        Collections.sort(latencyEntries)
                        val adapter2 = ColoredServerListAltAdapter(
                            this@ServersActivity,
                            latencyEntries
                        )
                        val list2 = findViewById<ListView>(R.id.listView)
                        list2.setAdapter(null)
                        list2.setAdapter(adapter2)
                        supportActionBar?.setTitle(serverCount.toString()+" VPN Gate servers")
                    } else {
                        toast("Please wait a moment...")
                    }
                } catch (e: Exception) {
                }
                return true
            }
            R.id.action_sortbyscore -> {
                try {
                    if (loadState == 1) {
                        // Reverse string order puts entries with the lexically larger leading text
                        // first.
                        Collections.sort(serverEntries, Collections.reverseOrder())
                        val adapter2 = ColoredServerListAdapter(
                            this@ServersActivity,
                            serverEntries
                        )
                        val list2 = findViewById<ListView>(R.id.listView)
                        list2.setAdapter(null)
                        list2.setAdapter(adapter2)
                        supportActionBar?.setTitle(serverCount.toString()+" VPN Gate servers")
                    } else {
                        toast("Please wait a moment...")
                    }
                } catch (e: Exception) {
                }
                return true
            }
            // Unlike the back action, this also finishes the activity.
            R.id.action_close -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Cancels the dialog it is attached to.
     */
    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    /**
     * Cancels the dialog it is attached to.
     */
    object NoticeDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    /**
     * Runs on the IO dispatcher and resolves each entry in turn. An entry whose fields or lookup
     * fail is skipped silently by the empty catch. Only the subtitle update and the final handoff
     * switch to the main thread, and loadServerList runs only after every entry has been tried.
     */
    class ServerListInitializer(private val activity: ServersActivity, private val list: List<String>) {
        suspend operator fun invoke() {
            var analyzingCount = 0
            list.forEachIndexed { idx, server ->
                try {
                    // the fourth field holds the host, optionally followed by ":port"
                    val parts = server.replace("\n", "").split("\u2022")
                    var serverSegment = parts[3]
                    var port = "443"
                    if (serverSegment.contains(":")) {
                        val serverParts = serverSegment.split(":")
                        serverSegment = serverParts[0]
                        port = serverParts[1]
                    }
                    // getByName blocks for the DNS lookup, which is why this loop stays on the IO
                    // dispatcher.
                    val address = Inet4Address.getByName(serverSegment)
                    activity.rawServerList += (server.replace("\n", "") + "\u2022" + address.hostAddress + "\u2193")
                    // The counters rise only after a successful lookup, so 10 entries with 2
                    // failures end at "Analyzing 8 of 10".
                    analyzingCount++
                    activity.serverCount++
                    withContext(Dispatchers.Main) {
                        val actionBar = activity.supportActionBar
                        actionBar?.subtitle = "Analyzing $analyzingCount of ${list.size}"
                    }
                } catch (e: Exception) { }
            }
            // Switches to the main thread after the loop, because loadServerList replaces list
            // state and starts the next pass.
            withContext(Dispatchers.Main) {
                val actionBar = activity.supportActionBar
                actionBar?.subtitle = "Lacenty checking..."
                activity.loadServerList()
            }
        }
    }

    /**
     * Takes the split rawServerList and waits for the measurement pass started through
     * ServerPingLauncher. It then shuffles serverEntries and hands a new ColoredServerListAdapter
     * to ServerListApplier on the main thread.
     */
    class ServerListLoader(
        val activity: ServersActivity,
        val serverList: List<String>
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            // async runs in the scope passed from loadServerList's GlobalScope.launch, so it
            // inherits the IO dispatcher.
            val pings = scope.async {
                ServerPingLauncher(this@ServerListLoader)(this)
            }
            // The adapter is built only after every measurement has finished, so it never sees a
            // half-filled list.
            pings.await()
            pings.cancel()
            activity.serverEntries.shuffle()
            val adapter = ColoredServerListAdapter(activity, activity.serverEntries)
            withContext(Dispatchers.Main) {
                ServerListApplier(this@ServerListLoader, adapter)(this)
            }
        }
    }
}
