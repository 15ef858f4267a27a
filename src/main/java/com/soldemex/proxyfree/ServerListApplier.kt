/*
 * Suspend callback that sets the activity's load state to 1, binds the adapter to its list view
 * and titles the action bar with the server count.
 */
package com.soldemex.proxyfree

import android.widget.ListView
import app.adapter.ColoredServerListAdapter
import com.soldemex.proxyfree.ServersActivity.ServerListLoader
import kotlinx.coroutines.CoroutineScope

class ServerListApplier (
  private val loader: ServerListLoader,
  private val adapter: ColoredServerListAdapter
): suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    loader.activity.loadState = 1
    val listView = loader.activity.findViewById<ListView>(R.id.listView)
    // Clearing first makes the list rebind even when the same adapter is set again.
    listView.setAdapter(null)
    listView.setAdapter(adapter)
    val actionBar = loader.activity.supportActionBar
    if (actionBar != null) actionBar.setTitle(loader.activity.serverCount.toString()+" VPN Gate servers")
  }
}
