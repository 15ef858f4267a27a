/*
 * Holds the loops a ControlClient runs and the packet dispatch they share. controlLoop feeds every
 * packet it reads to dispatch until StateCallback reports the network ready. It then builds the
 * tunnel from what PPP settled, starts relayJob and goes on reading. keepAliveLoop watches
 * TimerCallback's idle time alongside, and tunnelRelay hands the tunnel traffic to
 * TunnelRelayCoroutine. None of them catches errors: each throw ends its loop and is left to the
 * coroutine's owner.
 */
package app.vpn.client

import app.adapter.ControlClient
import app.adapter.TunnelRelayCoroutine
import app.adapter.VpnConfig
import app.adapter.protocol.NetworkProtocol
import app.vpn.client.callback.PacketCallback
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import util.log.logEvent
import java.net.InetAddress
import java.util.concurrent.TimeoutException

// Brings the call and PPP up, gives the device its tunnel, then serves the server's packets.
suspend fun ControlClient.controlLoop() {
    connectionCallback.connect()
    stateCallback.start()
    while (!stateCallback.networkReady) {
        dispatch(packetCallback.read())
    }
    establishTunnel()
    logEvent(this, "VPN connection is established", null)
    // relayJob must already be set or the !! throws; it is started here, right after
    // establishTunnel has first set tunnelInterface.
    relayJob!!.start()
    while (isActive) {
        dispatch(packetCallback.read())
    }
}

/**
 * Control packets are answered or end the call, and other control types are ignored. A data packet
 * holds a PPP frame: IP and IPv6 payloads go to the tunnel, and every other protocol goes to
 * StateCallback.
 */
private fun ControlClient.dispatch(packet: PacketCallback.Packet) {
    if (packet.control) {
        when (PacketCallback.decodeControl(packet.body).first) {
            PacketCallback.ECHO_REQUEST -> packetCallback.sendControl(PacketCallback.ECHO_RESPONSE)
            PacketCallback.CALL_DISCONNECT -> {
                packetCallback.sendControl(PacketCallback.CALL_DISCONNECT_ACK)
                // The ack is written before the throw, since nothing is sent once controlLoop has
                // ended.
                throw IllegalStateException("The server ended the call")
            }
            PacketCallback.CALL_ABORT -> throw IllegalStateException("The server aborted the call")
        }
        return
    }
    val buffer = packet.buffer
    buffer.short // address and control
    val protocol = buffer.short
    if (protocol == NetworkProtocol.IP.code || protocol == NetworkProtocol.IPV6.code) {
        // Offset 4 skips the address/control and protocol fields; IP packets that arrive before
        // establishTunnel are dropped.
        if (tunnelInterface != null) tunnel().ipOutput.write(packet.body, 4, packet.body.size - 4)
    } else {
        stateCallback.handle(protocol, buffer)
    }
}

private fun ControlClient.establishTunnel() {
    val builder = vpnService.Builder()
    stateCallback.address?.let {
        builder.addAddress(it, config.prefix ?: 32)
        builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
    }
    stateCallback.ipv6Address?.let {
        // The IPv6 address always gets /64 and a ::/0 default route.
        builder.addAddress(it, 64)
        builder.addRoute(InetAddress.getByName("::"), 0)
    }
    builder.setMtu(config.mtu)
    // The Dashboard's DNS box (changeDns 1) puts its pair in place of the server's DNS
    val dns = if (VpnConfig.changeDns == 1) {
        // Blank boxes are dropped, so one filled box gives one DNS server and two empty boxes give
        // none.
        listOf(VpnConfig.dns1, VpnConfig.dns2).filter { it != "" }.map { InetAddress.getByName(it) }
    } else stateCallback.dnsServers
    dns.forEach { builder.addDnsServer(it) }
    if (VpnConfig.mode == 0) {
        // Only installed packages that also appear in appList are allowed; addAllowedApplication
        // throws for a package that is not installed, and this filter keeps such names out.
        vpnService.packageManager.getInstalledApplications(0).map { it.packageName }
            .filter { VpnConfig.appList.contains(it) }
            .forEach { builder.addAllowedApplication(it) }
    }
    // establish can return null, and that becomes an exception that ends controlLoop.
    tunnelInterface = ControlClient.Tunnel(builder.establish() ?: throw IllegalStateException("The system gave no tunnel interface"))
}

suspend fun ControlClient.keepAliveLoop() {
    while (isActive) {
        // On each 20 s tick, more than 60 s of silence ends the loop. An echo goes out only after
        // authentication and only after a full interval with nothing received: a last packet 25 s
        // ago sends one, while 5 s ago does not.
        delay(timerCallback.echoInterval)
        if (timerCallback.idle() > timerCallback.timeout) throw TimeoutException("The server stopped answering")
        if (stateCallback.authenticated && timerCallback.idle() >= timerCallback.echoInterval) {
            packetCallback.sendControl(PacketCallback.ECHO_REQUEST)
        }
    }
}

/**
 * coroutineScope waits for every coroutine the relay starts in it and rethrows the first failure.
 */
suspend fun ControlClient.tunnelRelay() = coroutineScope {
    TunnelRelayCoroutine(this@tunnelRelay).run(this)
}
