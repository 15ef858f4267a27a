/*
 * Starts one coroutine per loaded server row in the given scope, times a TCP connect to that row's
 * host, and appends the row tagged with its latency to two activity lists; results arrive in
 * completion order, not row order.
 */
package com.soldemex.proxyfree

import com.soldemex.proxyfree.ServersActivity.ServerListLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.net.InetSocketAddress
import java.net.Socket

class ServerPingLauncher (
  private val loader: ServerListLoader
): suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    loader.serverList.forEach { line ->
      // Measures the connect time of each server in its own coroutine
      scope.async {
        try {
          if (line != "") {
            val serverRowClear = line.replace("\n", "")
            val serverRowList = serverRowClear.split("•")
            // Rows whose sixth field is 8 characters or shorter are skipped.
            if (serverRowList[5].length > 8) {
              var hostaddr = serverRowList[3]
              var portaddr = "443"
              // A host field like host:port overrides the default port 443.
              if (hostaddr.contains(":")) {
                val hostParts = hostaddr.split(":")
                hostaddr = hostParts[0]
                portaddr = hostParts[1]
              }
              var latency = "999"
              try {
                val before = System.currentTimeMillis()
                Socket().use { client ->
                  client.setSendBufferSize(8)
                  client.connect(InetSocketAddress(hostaddr, portaddr.toInt()), 1999)
                }
                val after = (System.currentTimeMillis()-before)
                // Clamps to three digits: 42 ms gives 042, 0 gives 001, 1500 gives 999; a failed
                // connect keeps 999.
                latency = if(after <= 0) "001" else if(after > 999) "999" else after.toString().padStart(3, '0')
              } catch(e: Exception) {
              }

              // Coroutines may append concurrently, so both lists are updated under the activity's
              // lock.
              synchronized(loader.activity) {
                loader.activity.serverEntries.add("$serverRowClear•$latency ms")
                loader.activity.latencyEntries.add("$latency ms•$serverRowClear")
              }
            }
          }
        } catch (e1: Exception) {
        }
      }
    }
  }
}
