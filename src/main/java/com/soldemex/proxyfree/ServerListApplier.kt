package com.soldemex.proxyfree

import android.widget.ListView
import app.adapter.ColoredServerListAdapter
import d.a.a0
import java.util.concurrent.atomic.AtomicReference

class ServerListApplier (
  private val loader: ServerListLoader,
  private val list: AtomicReference<ColoredServerListAdapter?>
): suspend (a0) -> Unit {
  override suspend fun invoke(scope: a0) {
    loader.activity.loadState = 1
    val list2 = loader.activity.findViewById<ListView>(R.id.listView)
    list2.setAdapter(null)
    list2.setAdapter(list.get())
    val actionBar = loader.activity.o()
    if (actionBar != null) actionBar.q(loader.activity.serverCount.toString()+" VPN Gate servers")
  }
}
