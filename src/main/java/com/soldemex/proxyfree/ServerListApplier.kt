package com.soldemex.proxyfree

import android.widget.ListView
import app.adapter.ColoredServerListAdapter
import com.soldemex.proxyfree.ServersActivity.ServerListLoader
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

class ServerListApplier (
  private val loader: ServerListLoader,
  private val list: AtomicReference<ColoredServerListAdapter?>
): suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    loader.activity.loadState = 1
    val list2 = loader.activity.findViewById<ListView>(R.id.listView)
    list2.setAdapter(null)
    list2.setAdapter(list.get())
    val actionBar = loader.activity.supportActionBar
    if (actionBar != null) actionBar.setTitle(loader.activity.serverCount.toString()+" VPN Gate servers")
  }
}
