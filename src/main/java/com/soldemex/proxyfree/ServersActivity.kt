package com.soldemex.proxyfree

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.adapter.ColoredServerListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.net.Inet4Address

/**
 * Holds resolved server entries; the Analyzing subtitle and reloadServers are driven from the
 * suspending steps below.
 */
class ServersActivity : AppCompatActivity() {
    private var serverEntries = mutableListOf<String>()
    // Resolved entries appended one after another, each closed by "\u2193"
    var serverData = ""
    var serverCount = 0

    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    object NoticeDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    class ServerListInitializer(private val activity: ServersActivity, private val list: List<String>) {
        suspend operator fun invoke() {
            var analyzingCount = 0
            list.forEachIndexed { idx, server ->
                try {
                    // the fourth field holds the host, optionally followed by ":port"
                    val parts = server.replace("\n", "").split("\u2022")
                    // Fewer than four fields throws here, and the catch below skips the entry.
                    var serverSegment = parts[3]
                    var port = "443"
                    if (serverSegment.contains(":")) {
                        val serverParts = serverSegment.split(":")
                        serverSegment = serverParts[0]
                        port = serverParts[1]
                    }
                    val address = Inet4Address.getByName(serverSegment)
                    activity.serverData += (server.replace("\n", "") + "\u2022" + address.hostAddress + "\u2193")
                    // This counts successes only, so with two of five entries failing the subtitle
                    // ends at "Analyzing 3 of 5".
                    analyzingCount++
                    activity.serverCount++
                    withContext(Dispatchers.Main) {
                        val actionBar = activity.supportActionBar
                        actionBar?.subtitle = "Analyzing $analyzingCount of ${list.size}"
                    }
                } catch (e: Exception) { }
            }
            withContext(Dispatchers.Main) {
                val actionBar = activity.supportActionBar
                actionBar?.subtitle = "Lacenty checking..."
                activity.reloadServers()
            }
        }
    }

    class ServerListLoader(
        private val activity: ServersActivity,
        private val list: List<String>
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            val initializer = scope.async {
                ServerListInitializer(activity, list)()
            }
            // The adapter is built only after every lookup has finished, so it never sees a
            // half-filled list.
            initializer.await()
            initializer.cancel()
            activity.serverEntries.shuffle()
            val adapter = ColoredServerListAdapter(activity, activity.serverEntries)
            withContext(Dispatchers.Main) {
                ServerListApplier(activity, adapter)()
            }
        }
    }
}
