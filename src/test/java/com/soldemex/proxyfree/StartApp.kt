/*
 * Unlike the other tests it asserts nothing. It links an SSTP server (user and password vpn) to a
 * list server that advertises that server's port, and stores matching login and certificate
 * settings. It then prints the dashboard's title, login fields, mode text and button label. Both
 * servers are stopped at the end of the method.
 */
package com.soldemex.proxyfree

import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.TextView
import lists.ListServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sstp.SstpServer
import java.io.File

// The start example (README): the host's part. It starts the stand-in servers on this machine,
// points the app's settings at them, launches LoadingActivity and prints what the Dashboard shows.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val sstp = SstpServer("vpn", "vpn").start()
        // The list server is given the SSTP server's address, so the list it serves points at that
        // server.
        val lists = ListServer("127.0.0.1:${sstp.port}").start()
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("LISTSERVER", lists.baseUrl)
            .putString("HOST", "127.0.0.1").putString("PORT", sstp.port.toString())
            .putString("USERNAME", "vpn").putString("PASSWORD", "vpn")
            .putString("CERTIFICATE", File("stubs/sstp/server.pem").absolutePath)
            .apply()
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        // waitForActivity's result is used as the dashboard's launch intent.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, waitForActivity(loading)).setup().get()
        println("Dashboard: ${dashboard.supportActionBar?.title}")
        for ((label, id) in listOf("Host" to R.id.editTextHostname, "Port" to R.id.editTextPort,
                "Username" to R.id.editTextUsername, "Password" to R.id.editTextPassword)) {
            println("  $label: ${dashboard.findViewById<EditText>(id).text}")
        }
        println("  ${dashboard.findViewById<TextView>(R.id.textViewMode).text}")
        println("  Button: ${dashboard.findViewById<TextView>(R.id.buttonControl).text}")
        lists.stop()
        sstp.stop()
    }
}
