/*
 * Drives LoadingActivity under Robolectric against a local list server. JUnit builds a new
 * instance for each test, so each test starts its own server, and @After stops it. The first test
 * stores that server's address, lets loading finish and checks the lists and defaults written to
 * the default preferences, then builds the dashboard from the intent that loading started. The
 * second stores an address with no server and polls for the unstable-network toast.
 */
package com.soldemex.proxyfree

import android.os.Looper
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.TextView
import lists.ListServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {
    private val lists = ListServer("127.0.0.1:4433").start()

    @After
    fun stop() = lists.stop()

    @Test
    fun startStoresListsAndDefaultsThenOpensDashboard() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        prefs.edit().putString("LISTSERVER", lists.baseUrl).putString("HOST", "127.0.0.2").putString("PORT", "443").apply()
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        val dashboard = waitForActivity(loading)

        assertEquals(DashboardActivity::class.java.name, dashboard.component!!.className)
        assertTrue(prefs.getString("VPNGATE", "")!!.contains("127.0.0.1:4433•JP Japan"))
        assertTrue(prefs.getString("DNSLIST", "")!!.startsWith("Loopback DNS 053"))
        assertEquals("1", prefs.getString("ENABLEFULLVPN", ""))
        assertEquals("8.8.8.8", prefs.getString("SETUPDNS1", ""))

        val screen = Robolectric.buildActivity(DashboardActivity::class.java, dashboard).setup().get()
        assertEquals("127.0.0.2", screen.findViewById<EditText>(R.id.editTextHostname).text.toString())
        assertEquals("Using Full VPN mode", screen.findViewById<TextView>(R.id.textViewMode).text.toString())
    }

    @Test
    fun unreachableListServerSaysTheNetworkIsNotStable() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("LISTSERVER", "http://127.0.0.1:1/repository/").apply()
        Robolectric.buildActivity(LoadingActivity::class.java).setup()
        // The toast is posted through the main looper, so the loop idles it every 50 ms for up to
        // 10 s before the final assert.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() != "Network connection is not stable!" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("Network connection is not stable!", ShadowToast.getTextOfLatestToast())
    }
}
