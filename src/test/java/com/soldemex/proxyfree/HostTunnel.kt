/*
 * Each replaced Builder call records its argument in a shared list for tests to check, and returns
 * the real builder so the calls still chain. establish connects a Unix socket pair. It keeps one
 * end in device for the test to read and write, and returns the other end's descriptor to the
 * client.
 */
package com.soldemex.proxyfree

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.FileDescriptor
import java.net.InetAddress
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

// The host's part of VpnService.Builder: Robolectric's establish() gives no tunnel interface, so
// this hands one in, as the device would: one end of a socket pair, the other end is the "device".
@Implements(VpnService.Builder::class)
class HostTunnel {
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: InetAddress, prefixLength: Int): VpnService.Builder {
        addresses.add("${address.hostAddress}/$prefixLength")
        return builder
    }

    @Implementation
    fun addDnsServer(address: InetAddress): VpnService.Builder {
        dnsServers.add(address.hostAddress!!)
        return builder
    }

    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder {
        allowedApps.add(packageName)
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        // The temporary file is deleted at once because bind must create the socket file itself
        // and fails on an existing one.
        val path = Files.createTempFile("tunnel", ".sock").also { Files.delete(it) }
        val listener = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path))
        device = SocketChannel.open(UnixDomainSocketAddress.of(path))
        // The pending connection already waits in the backlog, so accept returns at once on this
        // single thread.
        val appSide = listener.accept()
        listener.close()
        // The descriptor comes from the channel's private fd field; appSide is never closed here,
        // and it stays the owner.
        val fd = appSide.javaClass.getDeclaredField("fd").apply { isAccessible = true }.get(appSide) as FileDescriptor
        return ParcelFileDescriptor(fd)
    }

    companion object {
        /**
         * Never cleared here, so entries from earlier establish calls in the same process remain.
         */
        val addresses = CopyOnWriteArrayList<String>()
        val dnsServers = CopyOnWriteArrayList<String>()
        val allowedApps = CopyOnWriteArrayList<String>()

        @Volatile
        var device: SocketChannel? = null
    }
}
