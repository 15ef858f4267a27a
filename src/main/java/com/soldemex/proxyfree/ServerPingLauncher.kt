package com.soldemex.proxyfree

import b.a.a.a.v0.m.o1.c
import d.a.a0
import java.net.InetSocketAddress
import java.net.Socket

class ServerPingLauncher (
  private val loader: ServerListLoader
): suspend (a0) -> Unit {

  override suspend fun invoke(scope: a0) {
    loader.serverList.forEach { line ->
      // Measures the connect time of each server in its own coroutine
      c.g(scope, null, null, {
        try {
          if (!(line == "")) {
            val serverRowClear = line.replace("\n", "")
            val serverRowList = serverRowClear.split("•")
            if (serverRowList[5].length > 8) {
              var hostaddr = serverRowList[3]
              var portaddr = "443"
              if (hostaddr.contains(":")) {
                val hostParts = hostaddr.split(":")
                hostaddr = hostParts[0]
                portaddr = hostParts[1]
              }
              var latency = "999"
              try {
                val before = System.currentTimeMillis()
                val client = Socket()
                client.setSendBufferSize(8)
                client.connect(InetSocketAddress(hostaddr, portaddr.toInt()), 1999)
                client.close()
                val after = (System.currentTimeMillis()-before)
                latency = if(after <= 0) 1.toString().padStart(3, '0') else if(after > 999) 999.toString().padStart(3, '0') else after.toString().padStart(3, '0')
              } catch(e: Exception) {
              }

              loader.activity.serverEntries.add("$serverRowClear•$latency ms")
              loader.activity.latencyEntries.add("$latency ms•$serverRowClear")
            }
          }
        } catch (e1: Exception) {
        }
      }, 3, null)
    }
  }
}
