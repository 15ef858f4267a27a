/*
 * Runs SstpVpnService end to end against an SSTP server that each test instance starts on this
 * machine. HostTunnel is installed as a Robolectric shadow and exposes the addresses, DNS servers
 * and allowed apps the service sets, plus the tunnel device. Settings reach the service through
 * the default preferences and VpnConfig, which setUp resets to full mode with no DNS change. Tests
 * await the server's log lines to follow the handshake and then send an ICMP echo through the
 * device. The last two tests check MS-CHAPv2 and SSTP control framing directly.
 */
package com.soldemex.proxyfree

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.adapter.VpnAction
import app.adapter.VpnConfig
import app.vpn.client.callback.PacketCallback
import app.vpn.client.callback.StateCallback
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import sstp.SstpServer
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostTunnel::class])
class VpnTunnelTest {
    private val server = SstpServer("vpn", "vpn").start()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Every controller built by startService is kept here so tearDown can destroy it.
     */
    private val services = mutableListOf<ServiceController<SstpVpnService>>()

    @Before
    fun setUp() {
        // A null prepare result means VPN permission is already held, so nothing asks for it.
        ShadowVpnService.setPrepareResult(null)
        VpnConfig.changeDns = 0
        VpnConfig.mode = 1
        HostTunnel.addresses.clear()
        HostTunnel.dnsServers.clear()
        HostTunnel.allowedApps.clear()
        prefs.edit().putString("ENABLEFULLVPN", "1")
            .putString("CERTIFICATE", File("stubs/sstp/server.pem").absolutePath).apply()
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
        server.stop()
        HostTunnel.device?.close()
        HostTunnel.device = null
    }

    private fun storeServer(password: String = "vpn", vararg extra: Pair<String, Any>) {
        val edit = prefs.edit().putString("HOST", "127.0.0.1").putString("PORT", server.port.toString())
            .putString("USERNAME", "vpn").putString("PASSWORD", password).putString("FLAG", "us")
        // Extra settings must be Boolean or String; any other type fails the cast.
        extra.forEach { (key, value) -> if (value is Boolean) edit.putBoolean(key, value) else edit.putString(key, value as String) }
        edit.apply()
    }

    /**
     * Defaults to an ACTION_CONNECT intent. create() and then startCommand(flags 0, startId 1)
     * deliver it as a first start.
     */
    private fun startService(intent: Intent = Intent(app, SstpVpnService::class.java).setAction(VpnAction.ACTION_CONNECT.action)) =
        Robolectric.buildService(SstpVpnService::class.java, intent).create().startCommand(0, 1).also { services.add(it) }

    private fun ping(from: String, to: String): ByteArray {
        // ICMP echo request: type 8, code 0, checksum left at 0, identifier 1, sequence 1, then
        // "ping" as data.
        val icmp = byteArrayOf(8, 0, 0, 0, 0, 1, 0, 1) + "ping".toByteArray()
        // IPv4 header: 0x45 means version 4 with a 20-byte header. Total length is 20 + 12 = 32,
        // with no fragmenting, TTL 64 and protocol 1 (ICMP), a zero checksum, then the source and
        // destination addresses.
        val header = byteArrayOf(0x45, 0, 0, (20 + icmp.size).toByte(), 0, 0, 0, 0, 64, 1, 0, 0) +
            InetAddress.getByName(from).address + InetAddress.getByName(to).address
        val device = HostTunnel.device!!
        device.write(ByteBuffer.wrap(header + icmp))
        val reply = ByteBuffer.allocate(1500)
        // The read blocks until a packet arrives, so it runs on its own thread, joined for at most
        // 10 s; a reader that is still alive means no reply came.
        val reader = Thread { device.read(reply) }.apply { start(); join(10_000) }
        assertTrue("no reply came back through the tunnel", !reader.isAlive)
        // After the read, position() is the byte count received, for example 32 for an echo of
        // this packet.
        return reply.array().copyOf(reply.position())
    }

    @Test
    fun connectPingAndDisconnectFromTheDashboard() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val edit = dashboard.findViewById<CheckBox>(R.id.checkBoxEdit)
        edit.isChecked = true
        dashboard.findViewById<EditText>(R.id.editTextHostname).setText("127.0.0.1")
        dashboard.findViewById<EditText>(R.id.editTextPort).setText(server.port.toString())
        dashboard.findViewById<EditText>(R.id.editTextUsername).setText("vpn")
        dashboard.findViewById<EditText>(R.id.editTextPassword).setText("vpn")
        edit.isChecked = false
        val button = dashboard.findViewById<Button>(R.id.buttonControl)
        button.performClick()
        assertEquals("DISCONNECT", button.text.toString())

        // Robolectric only records the service the button started, so the test starts it from that
        // recorded intent.
        val service = startService(shadowOf(app).nextStartedService)
        server.await("authenticated vpn")
        server.await("assigned 10.8.0.2")
        waitUntil { HostTunnel.device != null }
        assertEquals(listOf("10.8.0.2/32"), HostTunnel.addresses)
        assertEquals(server.dns, HostTunnel.dnsServers)
        assertTrue(HostTunnel.allowedApps.isEmpty())
        waitUntil { dashboard.findViewById<TextView>(R.id.textViewIP).text.toString() == "127.0.0.1" }

        val reply = ping("10.8.0.2", "10.8.0.1")
        // Byte 20 is the ICMP type, right after the 20-byte IPv4 header. Bytes 12-15 and 16-19
        // must be the request's addresses swapped.
        assertEquals(0, reply[20].toInt()) // echo reply
        assertEquals("10.8.0.1", InetAddress.getByAddress(reply.copyOfRange(12, 16)).hostAddress)
        assertEquals("10.8.0.2", InetAddress.getByAddress(reply.copyOfRange(16, 20)).hostAddress)

        // The foreground notification's first action must be DEACTIVATE and carry an
        // ACTION_DISCONNECT intent.
        val deactivate = shadowOf(service.get()).lastForegroundNotification.actions[0]
        assertEquals("DEACTIVATE", deactivate.title)
        assertEquals(VpnAction.ACTION_DISCONNECT.action, shadowOf(deactivate.actionIntent).savedIntent.action)

        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(VpnAction.ACTION_DISCONNECT.action, stop.action)
        // The stop intent goes to the same controller as start 2. After the server logs the
        // disconnect, HISTORY must begin with flag "__" and host:port.
        service.withIntent(stop).startCommand(0, 2)
        server.await("disconnected")
        assertTrue(prefs.getString("HISTORY", "")!!.startsWith("__↓127.0.0.1:${server.port}↓Unknown↓"))
        assertEquals(HistoryActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun badSettingsAreReportedAndNothingStarts() {
        // Each bad value is tried alone: PORT 70000 is above 65535 and MTU 10 is below 68. The key
        // is removed before the next round so the two cases don't mix. No foreground notification
        // must have been posted.
        for ((key, message) in listOf("PORT" to "The given port is out of 0-65535", "MTU" to "The given MTU is out of 68-2000")) {
            storeServer("vpn", key to if (key == "PORT") "70000" else "10")
            val service = startService().get()
            waitUntil { ShadowToast.getTextOfLatestToast() == message }
            assertNull(shadowOf(service).lastForegroundNotification)
            prefs.edit().remove(key).apply()
        }
    }

    @Test
    fun wrongPasswordEndsInAMessage() {
        storeServer("wrong")
        startService()
        server.await("rejected vpn")
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("authentication failed") == true }
    }

    @Test
    fun papIsAskedForAndTheDnsBoxAndAppFilterShapeTheTunnel() {
        // MSCHAPv2 false makes the service ask for PAP. changeDns 1 with mode 0 makes the tunnel
        // take the custom pair and allow only the listed package.
        storeServer("vpn", "MSCHAPv2" to false)
        VpnConfig.changeDns = 1
        VpnConfig.setDns1("1.1.1.1")
        VpnConfig.setDns2("1.0.0.1")
        VpnConfig.mode = 0
        VpnConfig.setAppList("com.soldemex.proxyfree")
        startService()
        server.await("authenticated vpn")
        server.await("call connected")
        waitUntil { HostTunnel.device != null }
        assertEquals(listOf("1.1.1.1", "1.0.0.1"), HostTunnel.dnsServers)
        assertEquals(listOf("com.soldemex.proxyfree"), HostTunnel.allowedApps)
    }

    @Test
    fun aFlagWithNoPictureStillBringsUpTheTunnel() {
        // FLAG "zz" has no picture, and the call must still connect.
        storeServer("vpn", "FLAG" to "zz")
        startService()
        server.await("call connected")
    }

    @Test
    fun cryptoBindingWithMsChapV2KeysIsAccepted() {
        // DECRYPTABLE true turns on crypto binding with keys from MS-CHAPv2, and the server must
        // still accept the call.
        storeServer("vpn", "DECRYPTABLE" to true)
        startService()
        server.await("call connected")
    }

    @Test
    fun msChapV2MatchesRfc2759() {
        // ntResponse must give the 24-byte NT response for user "User" and password "clientPass".
        // authenticatorResponse must give "S=" followed by 40 hex digits.
        fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val authenticator = hex("5B5D7C7D7B3F2F3E3C2C602132262628")
        val peer = hex("21402324255E262A28295F2B3A337C7E")
        val response = StateCallback.ntResponse(authenticator, peer, "User", "clientPass")
        assertArrayEquals(hex("82309ECD8D708B5EA08FAA3981CD83544233114A3D85D6DF"), response)
        assertEquals("S=407A5589115FD0D6209F510FE9C04566932CDA56",
            StateCallback.authenticatorResponse("clientPass", response, peer, authenticator, "User"))
    }

    @Test
    fun controlPacketsAreFramedAsSstpSays() {
        val packet = PacketCallback.encodeControl(PacketCallback.CALL_CONNECT_REQUEST, 1 to byteArrayOf(0, 1))
        // Layout: version 0x10, control bit 1, length 14 in two bytes, message type, attribute
        // count 1. Then comes the attribute: reserved 0, id 1, length 6 (4-byte header plus 2
        // value bytes), and the value 0 1.
        assertArrayEquals(byteArrayOf(0x10, 1, 0, 14, 0, 1, 0, 1, 0, 1, 0, 6, 0, 1), packet)
        // decodeControl takes the bytes after the 4-byte header and returns the message type plus
        // the attributes, looked up here by id 1.
        val (type, attributes) = PacketCallback.decodeControl(packet.copyOfRange(4, packet.size))
        assertEquals(PacketCallback.CALL_CONNECT_REQUEST, type)
        assertArrayEquals(byteArrayOf(0, 1), attributes[1])
    }
}
