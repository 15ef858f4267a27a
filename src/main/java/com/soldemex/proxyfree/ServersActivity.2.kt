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
import androidx.appcompat.app.AlertController
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ColoredServerListAdapter
import app.adapter.ColoredServerListAltAdapter
import app.adapter.ServerListAdapter
import b.a.a.a.v0.m.o1.c
import d.a.m0
import d.a.x0
import f.b.c.g_2
import f.b.c.h_2
import h.a.a.b.a
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

class ServersActivity : f.b.c.h_2() {
    var serverCount = 0
    var loadState = 0
    var serverEntries: MutableList<String> = mutableListOf<String>()
    var latencyEntries: MutableList<String> = mutableListOf<String>()
    var rawServerList = ""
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
        this.s(toolbar)
        toolbar.setTitleTextColor(getResources().getColor(R.color.ic_launcher_background))
        val actionBar = o()
        if (actionBar != null) {
            actionBar.q("Server List")
            actionBar.m(true)
            actionBar.n(true)
        }
        val pref = PreferenceManager.getDefaultSharedPreferences(
            getApplicationContext()
        )
        val edit = pref.edit()
        val server_list = AtomicReference<List<String>?>()
        val servers = pref.getString("VPNGATE", "").toString().split("↓")
        server_list.set(servers)

        Collections.shuffle(servers)

        val adapter = ServerListAdapter(this, servers)
        val list = findViewById<ListView>(R.id.listView)
        list.setAdapter(adapter)
        //Set List
        c.P(x0.f, m0.b, null, ServerListInitializer(this, server_list), 2, null)
        val import_list = findViewById<ListView>(R.id.listView)
        import_list.setOnItemClickListener { listview, itemView, itempos, id ->
            try {
                val item_data = listview.getItemAtPosition(itempos).toString()
                val item_data_replaced = item_data.replace("\n", "")
                val item_list = item_data_replaced.split("•")
                var remote_host_server = item_list[3]
                var remote_port_server = item_list[4]
                var vpn_desc_data_speed = ""
                val vpn_latency = item_list[0].substring(3,4)
                if (vpn_latency == " ") {
                    vpn_desc_data_speed = Integer.parseInt(item_list[1]).toString()+" points → "+item_list[3]+" Mbps"
                    remote_host_server = item_list[4]
                    remote_port_server = item_list[5]
                } else {
                    vpn_desc_data_speed = Integer.parseInt(item_list[0]).toString()+" points → "+item_list[2]+" Mbps"
                }
                val builderSingle = g_2.a(this@ServersActivity)
                val params: AlertController.b_2 = builderSingle.a
                params.f = "Do you want choose server:\n\n"+remote_host_server+"\n\n"+remote_port_server+"\n\n"+vpn_desc_data_speed+"?"
                params.k = false
                params.g = "→ Agree"
                params.h = DialogInterface.OnClickListener { dialog, which ->
                    var remote_final_host = remote_host_server
                    var remote_final_port = "443"
                    if (remote_host_server.contains(":")) {
                        val remote_list = remote_host_server.split(":")
                        remote_final_host = remote_list[0].toString()
                        remote_final_port = remote_list[1].toString()
                    }
                    edit.putString("HOST", remote_final_host.toLowerCase())
                    edit.putString("PORT", remote_final_port)
                    edit.putString("USERNAME", "vpn")
                    edit.putString("PASSWORD", "vpn")
                    edit.putString("STRENGTH", vpn_desc_data_speed)
                    edit.putString("FLAG", remote_port_server.toLowerCase().substring(0, 2))
                    edit.apply()
                    a.a(this@ServersActivity, DashboardActivity::class.java, arrayOf())
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                params.i = "Cancel"
                params.j = DialogInterface.OnClickListener { dialog, which -> }
                val AlertDialog1 = builderSingle.a()
                AlertDialog1!!.setTitle("Confirm")
                AlertDialog1!!.show()

                AlertDialog1!!.c(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (e: Exception) {
            }
        }
        //Pull-to-Refresh
        val pullToRefresh = findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        pullToRefresh.setOnRefreshListener(SwipeRefreshLayout.h_2 {
            pullToRefresh.setRefreshing(false)
            try {
                if (loadState == 1) {
                    val refreshed_list = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("VPNGATE", "").toString().split("↓")
                    val list = findViewById<ListView>(R.id.listView)
                    Collections.shuffle(refreshed_list)
                    val adapter = ServerListAdapter(this, refreshed_list)
                    list.setAdapter(null)
                    list.setAdapter(adapter)
                    loadServerList()
                } else {
                    c.m0(this, "Please wait a moment...")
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
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(s: String?): Boolean {
                    if (loadState == 0) {
                        val builderSingle = f.b.c.g_2.a(this@ServersActivity)
                        val params: AlertController.b_2 = builderSingle.a
                        params.f = "You should wait until analysis is complete and then use filter feature!"
                        params.k = false
                        params.i = "Close"
                        params.j = DialogInterface.OnClickListener { dialog, which -> }
                        val AlertDialog1 = builderSingle.a()
                        AlertDialog1!!.setTitle("Notice")
                        AlertDialog1!!.show()
                        val messageText = AlertDialog1.findViewById<TextView>(android.R.id.message)
                        if ((messageText != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            messageText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD)
                        }
                        AlertDialog1!!.c(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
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

    override fun r(): Boolean {
        onBackPressed()
        return true
    }

    //Reload list
    fun loadServerList() {
        loadState = 0
        serverEntries.clear()
        latencyEntries.clear()
        val server_list = rawServerList.split("↓")
        //Set List
        c.P(x0.f, m0.b, null, ServerListLoader(this, server_list), 2, null)
    }
    //Actionbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_shuffe -> {
                try {
                    if (loadState == 1) {
                        Collections.shuffle(serverEntries)
                        val adapter = ColoredServerListAdapter(
                            this,
                            serverEntries
                        )
                        val list = findViewById<ListView>(R.id.listView)
                        list.setAdapter(null)
                        list.setAdapter(adapter)
                        o()?.q(serverCount.toString()+" VPN Gate servers")
                    } else {
                        c.m0(this, "Please wait a moment...")
                    }
                } catch (e: Exception) {
                }
                return true
            }
            R.id.action_sortbylacenty -> {
                try {
                    if (loadState == 1) {
                        Collections.sort(latencyEntries)
                        val adapter2 = ColoredServerListAltAdapter(
                            this@ServersActivity,
                            latencyEntries
                        )
                        val list2 = findViewById<ListView>(R.id.listView)
                        list2.setAdapter(null)
                        list2.setAdapter(adapter2)
                        o()?.q(serverCount.toString()+" VPN Gate servers")
                    } else {
                        c.m0(this, "Please wait a moment...")
                    }
                } catch (e: Exception) {
                }
                return true
            }
            R.id.action_sortbyscore -> {
                try {
                    if (loadState == 1) {
                        Collections.sort(serverEntries, Collections.reverseOrder())
                        val adapter2 = ColoredServerListAdapter(
                            this@ServersActivity,
                            serverEntries
                        )
                        val list2 = findViewById<ListView>(R.id.listView)
                        list2.setAdapter(null)
                        list2.setAdapter(adapter2)
                        o()?.q(serverCount.toString()+" VPN Gate servers")
                    } else {
                        c.m0(this, "Please wait a moment...")
                    }
                } catch (e: Exception) {
                }
                return true
            }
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
}
