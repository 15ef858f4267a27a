/*
 * Tests the server list screen, fed from a list file whose {sstp} placeholder is replaced by the
 * address of a socket this test binds on loopback, so one row's address answers. Once the screen's
 * analysis ends (loadState 1), the rows carry a latency. The tests use it to check colouring, the
 * title count, search and both sort orders. They also check that choosing a server stores HOST,
 * PORT, PASSWORD, FLAG and STRENGTH and starts the dashboard.
 */
package com.soldemex.proxyfree

import android.os.Looper
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.adapter.ColoredServerListAdapter
import app.adapter.ColoredServerListAltAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ServersActivityTest {
    // A listening server, so that one row's connect time is measured for real
    private val listening = ServerSocket().apply { bind(InetSocketAddress("127.0.0.1", 0)) }
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = listening.close()

    private fun open(createOnly: Boolean = false): ServersActivity {
        val list = File("stubs/lists/vpngate.txt").readText().replace("{sstp}", "127.0.0.1:${listening.localPort}")
        prefs.edit().putString("VPNGATE", list).apply()
        val controller = Robolectric.buildActivity(ServersActivity::class.java)
        // createOnly stops after create(), leaving out the start and resume steps that setup()
        // runs.
        return (if (createOnly) controller.create() else controller.setup()).get()
    }

    private fun ServersActivity.rows() = findViewById<ListView>(R.id.listView).adapter

    private fun ServersActivity.choose(position: Int) {
        val list = findViewById<ListView>(R.id.listView)
        list.performItemClick(null, position, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun analysisColoursTheListAndChoosingAServerShowsItOnTheDashboard() {
        val screen = open()
        assertEquals(3, screen.rows().count)
        waitUntil { screen.loadState == 1 }
        assertEquals("3 VPN Gate servers", screen.supportActionBar!!.title)
        val rows = screen.rows() as ColoredServerListAdapter
        val items = (0 until rows.count).map { rows.getItem(it)!! }
        val measured = items.indexOfFirst { it.contains("127.0.0.1:${listening.localPort}") }
        // The reachable row ends in a measured "N ms" below 999, and the other two rows end in 999
        // ms.
        assertTrue(items[measured].substringAfterLast("•").removeSuffix(" ms").toInt() < 999)
        assertTrue(items.filter { it.endsWith("999 ms") }.size == 2)

        screen.choose(measured)
        assertEquals("127.0.0.1", prefs.getString("HOST", ""))
        assertEquals(listening.localPort.toString(), prefs.getString("PORT", ""))
        assertEquals("vpn", prefs.getString("PASSWORD", ""))
        assertEquals("jp", prefs.getString("FLAG", ""))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("127.0.0.1", dashboard.findViewById<EditText>(R.id.editTextHostname).text.toString())
        assertEquals("1804623 points → 95.21 Mbps", prefs.getString("STRENGTH", ""))
    }

    @Test
    fun searchBeforeTheAnalysisEndsShowsTheNotice() {
        val screen = open(createOnly = true)
        // The analysis reports through the main looper, so it can't end before the looper runs
        val menu = screen.findViewById<Toolbar>(R.id.toolbarserverlist).menu
        screen.onCreateOptionsMenu(menu)
        val search = menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("Japan", false)
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(notice.findViewById<TextView>(android.R.id.message)!!.text.startsWith("You should wait until analysis is complete"))
        waitUntil { screen.loadState == 1 }
        // After analysis, the same search in lower case filters instead of showing the notice,
        // leaving the one matching row.
        search.setQuery("japan", false)
        assertEquals(1, screen.rows().count)
    }

    @Test
    fun sortsByLatencyAndByScoreAndAPortlessHostTakes443() {
        val screen = open()
        waitUntil { screen.loadState == 1 }
        // Latency sort swaps in ColoredServerListAltAdapter with the reachable server first. Score
        // sort swaps back to ColoredServerListAdapter, with rows in descending order of their
        // leading score field.
        shadowOf(screen).clickMenuItem(R.id.action_sortbylacenty)
        val byLatency = screen.rows() as ColoredServerListAltAdapter
        assertTrue(byLatency.getItem(0)!!.contains("127.0.0.1:${listening.localPort}"))
        shadowOf(screen).clickMenuItem(R.id.action_sortbyscore)
        val byScore = screen.rows() as ColoredServerListAdapter
        assertEquals(listOf("2935210", "2210347", "1804623"), (0 until 3).map { byScore.getItem(it)!!.substringBefore("•") })

        // The top-scoring row's host has no port, so choosing it stores 443.
        screen.choose(0)
        assertEquals("127.0.0.2", prefs.getString("HOST", ""))
        assertEquals("443", prefs.getString("PORT", ""))
        assertEquals("us", prefs.getString("FLAG", ""))
    }
}
