/*
 * Exercises the app's screens under Robolectric, with the default shared preferences as the shared
 * state. Each test writes the keys a screen reads, builds the activity and drives its views, menus
 * and dialogs. It then checks preferences, the VpnConfig values, toasts and started intents.
 * Dialogs are read through ShadowDialog.getLatestDialog, so each check sees the dialog shown last.
 * press() clicks and then idles the main looper, so work the click posted has run before the next
 * assert.
 */
package com.soldemex.proxyfree

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.adapter.DnsColorListAdapter
import app.adapter.VpnConfig
import app.adapter.pingColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import android.app.AlertDialog as PlatformDialog
import androidx.appcompat.app.AlertDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Casts to the AppCompat AlertDialog. Screens that show the platform dialog are read through
     * the PlatformDialog alias instead, as the history test does.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Reads the body through the android.R.id.message view; the !! fails the test when the dialog
     * has no message view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun AlertDialog.press(button: Int) { getButton(button).performClick(); idle() }
    private fun dashboard() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    @Test
    fun dashboardShowsTheStoredServerAndAsksBeforeExit() {
        // ENABLEFULLVPN "0" selects app filter mode. By the time setup() returns, the dashboard
        // shows this in textViewMode and has copied the mode and APPLIST into VpnConfig.
        prefs.edit().putString("HOST", "127.0.0.2").putString("PORT", "992").putString("USERNAME", "vpn")
            .putString("PASSWORD", "secret").putString("ENABLEFULLVPN", "0").putString("APPLIST", "com.example.app").apply()
        val screen = dashboard()
        assertEquals("992", screen.findViewById<EditText>(R.id.editTextPort).text.toString())
        assertEquals("secret", screen.findViewById<EditText>(R.id.editTextPassword).text.toString())
        assertEquals("Using App Filter mode", screen.findViewById<TextView>(R.id.textViewMode).text.toString())
        assertEquals(0, VpnConfig.mode)
        assertEquals("com.example.app", VpnConfig.appList)
        // Navigating up shows the exit question. The back press that follows is only checked to
        // leave the activity running rather than finishing.
        screen.onSupportNavigateUp()
        assertEquals("Do you want to exit application?", dialog().message())
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun vpnPermissionIsAskedOnceAndADeclineIsNotAskedAgainOnResume() {
        // setPrepareResult fixes what VpnService.prepare returns: null means permission is held,
        // and an intent means it must be asked for. The loop runs the same checks once with
        // permission granted at start and once without.
        val prepare = Intent("android.net.vpn.PREPARE")
        for (grantedAtStart in listOf(true, false)) {
            ShadowVpnService.setPrepareResult(if (grantedAtStart) null else prepare)
            val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
            // Granted at start, then taken by another VPN app
            ShadowVpnService.setPrepareResult(prepare)
            // In the granted case setup asked nothing, so this pause and resume, with a now
            // non-null prepare result, is what makes the dashboard ask. The other case already
            // asked during setup.
            if (grantedAtStart) controller.pause().resume()
            val screen = shadowOf(controller.get())
            // Answers the pending request with RESULT_CANCELED. The two null checks require that
            // neither the answer nor a later resume starts another request.
            screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            assertNull(screen.nextStartedActivityForResult)
            controller.pause().resume()
            assertNull(screen.nextStartedActivityForResult)
        }
    }

    @Test
    fun editBoxStoresTheCustomServerAndAnEmptyOrBadPortBecomes443() {
        val screen = dashboard()
        val edit = screen.findViewById<CheckBox>(R.id.checkBoxEdit)
        val host = screen.findViewById<EditText>(R.id.editTextHostname)
        val port = screen.findViewById<EditText>(R.id.editTextPort)
        assertFalse(host.isEnabled)
        // Both an empty port and a non-numeric one end as 443. Unchecking the edit box commits the
        // host lower-cased and sets FLAG to "__". For example, "VPN.Example" with port "port" is
        // stored as vpn.example and 443.
        for (given in listOf("", "port")) {
            edit.isChecked = true
            assertTrue(host.isEnabled)
            host.setText("VPN.Example")
            port.setText(given)
            edit.isChecked = false
            assertEquals("vpn.example", prefs.getString("HOST", ""))
            assertEquals("443", prefs.getString("PORT", ""))
            assertEquals("443", port.text.toString())
            assertEquals("__", prefs.getString("FLAG", ""))
        }
    }

    @Test
    fun connectWithoutHostOpensTheServerListAndAnEmptyAppFilterShowsANotice() {
        val screen = dashboard()
        // With no HOST stored, CONNECT opens the server list instead of connecting.
        screen.findViewById<TextView>(R.id.buttonControl).performClick()
        assertEquals(ServersActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // App filter mode with an empty APPLIST: pressing connect shows a Notice dialog and the
        // button keeps its CONNECT label.
        prefs.edit().putString("HOST", "127.0.0.2").putString("PORT", "443").putString("ENABLEFULLVPN", "0").putString("APPLIST", "").apply()
        val again = dashboard()
        again.findViewById<TextView>(R.id.buttonControl).performClick()
        assertEquals("Notice", shadowOf(dialog()).title)
        assertEquals("CONNECT", again.findViewById<TextView>(R.id.buttonControl).text.toString())
    }

    @Test
    fun appFilterListsAppsAndSwapsModesWithTheirStoredLists() {
        prefs.edit().putString("ENABLEFULLVPN", "0").putString("APPLIST", "com.example.app").apply()
        val screen = Robolectric.buildActivity(ApplicationsActivity::class.java).setup().get()
        // appEntries rows hold fields joined by "•", so a package name shows up between two
        // separators; the app's own package must be among them.
        assertTrue(screen.appEntries.any { it.contains("•com.soldemex.proxyfree•") })

        // Confirming the swap to full mode moves the current list into APPLISTTEMP and writes the
        // marker "fullvpn" to APPLIST. The swap back below restores the list and writes
        // ENABLEFULLVPN "0".
        shadowOf(screen).clickMenuItem(R.id.action_swapmode)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("fullvpn", prefs.getString("APPLIST", ""))
        assertEquals("com.example.app", prefs.getString("APPLISTTEMP", ""))
        assertEquals(1, VpnConfig.mode)
        // The swap also starts the dashboard, and building it from that intent shows the full mode
        // text.
        val full = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("Using Full VPN mode", full.findViewById<TextView>(R.id.textViewMode).text.toString())

        val back = Robolectric.buildActivity(ApplicationsActivity::class.java).setup().get()
        assertEquals("Using full tunneling VPN", back.supportActionBar!!.title)
        // In full mode the reset is refused with a toast, so the parked list is still there for
        // the swap back.
        shadowOf(back).clickMenuItem(R.id.action_reset)
        assertEquals("Disable full tunneling mode first!", ShadowToast.getTextOfLatestToast())
        shadowOf(back).clickMenuItem(R.id.action_swapmode)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("com.example.app", prefs.getString("APPLIST", ""))
        assertEquals("0", prefs.getString("ENABLEFULLVPN", ""))
        assertEquals(0, VpnConfig.mode)
    }

    @Test
    fun appFilterSearchNarrowsTheList() {
        val screen = Robolectric.buildActivity(ApplicationsActivity::class.java).setup().get()
        val menu = screen.findViewById<Toolbar>(R.id.toolbarapps).menu
        // The test calls onCreateOptionsMenu on the toolbar's menu itself, so action_search
        // carries its SearchView. A query that matches no app must leave the adapter with zero
        // rows.
        screen.onCreateOptionsMenu(menu)
        (menu.findItem(R.id.action_search).actionView as SearchView).setQuery("no such app", false)
        assertEquals(0, screen.findViewById<ListView>(R.id.listView).adapter.count)
    }

    @Test
    fun dnsChangerStoresThePairAndTheDashboardBoxUsesIt() {
        val dns = Robolectric.buildActivity(DNSActivity::class.java).setup().get()
        assertEquals("8.8.8.8", dns.findViewById<EditText>(R.id.editTextDNS1).text.toString())
        val custom = dns.findViewById<CheckBox>(R.id.checkBoxCustom)
        // Checking custom opens the fields for editing, and unchecking commits them. The pair then
        // goes to VpnConfig and SETUPDNS1/SETUPDNS2, and a toast lists each address after an arrow
        // on its own line.
        custom.isChecked = true
        dns.findViewById<EditText>(R.id.editTextDNS1).setText("1.1.1.1")
        dns.findViewById<EditText>(R.id.editTextDNS2).setText("1.0.0.1")
        custom.isChecked = false
        assertEquals("1.1.1.1", VpnConfig.dns1)
        assertEquals("1.0.0.1", prefs.getString("SETUPDNS2", ""))
        assertEquals("You have set up DNS:\n→1.1.1.1\n→1.0.0.1", ShadowToast.getTextOfLatestToast())

        val screen = dashboard()
        // On the dashboard the DNS box switches VpnConfig.changeDns between 1 and 0. Turning it on
        // shows a dialog that ends with the stored pair.
        screen.findViewById<CheckBox>(R.id.checkBoxDNS).isChecked = true
        assertEquals(1, VpnConfig.changeDns)
        assertTrue(dialog().message().endsWith("You are using DNS:\n→1.1.1.1\n→1.0.0.1"))
        screen.findViewById<CheckBox>(R.id.checkBoxDNS).isChecked = false
        assertEquals(0, VpnConfig.changeDns)
    }

    @Test
    fun dnsProvidersAreMeasuredSortedAndChosen() {
        // The relative path is resolved against the test run's working directory.
        prefs.edit().putString("DNSLIST", File("stubs/lists/vpndns.txt").readText()).apply()
        val screen = Robolectric.buildActivity(ListActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.listView)
        // Rows appear in DnsColorListAdapter only once measuring ends. Each row reads latency,
        // name, first address, second address, separated by commas.
        waitUntil { list.adapter is DnsColorListAdapter }
        assertEquals("999 ms,Loopback DNS 053,127.0.0.1,127.0.0.2", list.adapter.getItem(0))
        // Clicking position 1 offers the second entry. Confirming copies its two addresses into
        // VpnConfig and SETUPDNS2 and opens the DNS screen.
        list.performItemClick(null, 1, 0)
        assertEquals("Do you want choose Second resolver with combo 2 address:\n→127.0.0.3\n→127.0.0.4?", dialog().message())
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("127.0.0.3", VpnConfig.dns1)
        assertEquals("127.0.0.4", VpnConfig.dns2)
        assertEquals("127.0.0.4", prefs.getString("SETUPDNS2", ""))
        assertEquals(DNSActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyReselectsAnEntryAndClears() {
        // Entries are separated by "•" and their fields by "↓": country code, host with optional
        // port, a score text, a time, user name and password. The second entry has no port.
        prefs.edit().putString("HISTORY", "jp↓127.0.0.1:4433↓Unknown↓18 Dec 2026 12:00:00↓vpn↓pass•" +
            "us↓127.0.0.2↓1 points↓17 Dec 2026 12:00:00↓user↓word•").apply()
        val screen = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.listView)
        assertEquals(2, list.adapter.count)
        for ((position, port) in listOf(0 to "4433", 1 to "443")) {
            list.performItemClick(null, position, 0)
            (ShadowDialog.getLatestDialog() as PlatformDialog).getButton(PlatformDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(port, prefs.getString("PORT", ""))
        }
        assertEquals("127.0.0.2", prefs.getString("HOST", ""))
        assertEquals("word", prefs.getString("PASSWORD", ""))
        assertEquals(DashboardActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // The entry dialog's neutral button leads to an AppCompat confirmation. Confirming it
        // empties HISTORY, and reopening the screen with no history only shows a toast.
        list.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as PlatformDialog).getButton(PlatformDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals("Are you sure?", dialog().message())
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("", prefs.getString("HISTORY", "x"))

        Robolectric.buildActivity(HistoryActivity::class.java).setup()
        assertEquals("No connection history", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuItemsOpenTheirScreensDialogsAndIntents() {
        val screen = dashboard()
        // Takes one started intent off the queue, the permission request if there is one, so each
        // click below reads its own intent.
        shadowOf(screen).nextStartedActivity // the VPN permission request, if any
        val expected = listOf(
            R.id.action_history to HistoryActivity::class.java.name,
            R.id.action_appfilter to ApplicationsActivity::class.java.name,
            R.id.action_dnschanger to DNSActivity::class.java.name,
            R.id.action_about to LicenseActivity::class.java.name,
            R.id.action_share to Intent.ACTION_CHOOSER,
            R.id.action_other to "https://play.google.com/store/apps/developer?id=ExampleDeveloper",
            R.id.action_support to "https://tawk.to/chat/YOUR_PROPERTY_ID/YOUR_WIDGET_ID",
            R.id.action_rate to "https://play.google.com/store/apps/details?id=com.example.freevpn")
        for ((item, target) in expected) {
            shadowOf(screen).clickMenuItem(item)
            val started = shadowOf(screen).nextStartedActivity
            // The target is matched first by component class for screens, then by data URI for web
            // links, then by action for the share chooser.
            assertEquals(target, started.component?.className ?: started.dataString ?: started.action)
        }
        screen.findViewById<CheckBox>(R.id.checkBoxIP).isChecked = true
        assertEquals("https://ipasn.com", shadowOf(screen).nextStartedActivity.dataString)
        shadowOf(screen).clickMenuItem(R.id.action_howitworks)
        assertEquals("How VPN Works?", shadowOf(dialog()).title)
        // Only checks that the licence screen can be built and set up without throwing.
        Robolectric.buildActivity(LicenseActivity::class.java).setup()
    }

    @Test
    fun pingColorBands() {
        // Each assert pins one value. 0 and 401 both give grey #333333, 400 and 201 give two
        // different reds, and 200, 100 and 10 give three other colours, so 400/401 and 200/201 are
        // band edges.
        assertEquals("#333333", pingColor(0))
        assertEquals("#333333", pingColor(401))
        assertEquals("#6F3030", pingColor(400))
        assertEquals("#FF3030", pingColor(201))
        assertEquals("#F09000", pingColor(200))
        assertEquals("#0090A0", pingColor(100))
        assertEquals("#009010", pingColor(10))
    }
}
