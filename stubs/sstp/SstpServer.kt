// Stand-in for the SSTP VPN server (no served package runs an SSTP server here). It does the
// server's real work on this machine: TLS with its self-signed certificate (server.p12, server.pem),
// the HTTP hand-shake, the SSTP control messages and crypto binding, PPP (LCP, PAP or MS-CHAPv2
// against the one user it is given, IPCP handing out an address from its pool and its DNS pair,
// IPv6CP) and echo; it answers ICMP echo requests sent to its own tunnel address.
package sstp

import app.adapter.protocol.NetworkProtocol
import app.vpn.client.callback.ConnectionCallback
import app.vpn.client.callback.PacketCallback
import app.vpn.client.callback.StateCallback
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

/**
 * Credentials are checked against this single user and password only, whereas a real SSTP server
 * checks each login against its own account store.
 */
class SstpServer(
    private val user: String,
    private val password: String,
    private val mschapv2: Boolean = true,
    keyStore: File = File("stubs/sstp/server.p12"),
) {
    val serverAddress = "10.8.0.1"
    val dns = listOf("10.8.0.53", "10.8.0.54")
    private val pool = AtomicInteger(2)
    private val random = SecureRandom()
    private val socket: SSLServerSocket

    // What happened, in order: "authenticated <user>", "rejected <user>", "assigned <address>", ...
    val events = LinkedBlockingQueue<String>()

    val port get() = socket.localPort

    init {
        val store = KeyStore.getInstance("PKCS12")
        keyStore.inputStream().use { store.load(it, "standin".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(store, "standin".toCharArray())
        val context = SSLContext.getInstance("TLS")
        context.init(keys.keyManagers, null, null)
        socket = context.serverSocketFactory.createServerSocket() as SSLServerSocket
        socket.bind(InetSocketAddress("127.0.0.1", 0))
    }

    fun start(): SstpServer {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() as SSLSocket }.getOrNull() ?: break
                thread(isDaemon = true) { Session(client).run() }
            }
        }
        return this
    }

    fun stop() = socket.close()

    private inner class Session(private val socket: SSLSocket) {
        private val input = DataInputStream(socket.inputStream)
        private val nonce = ByteArray(32).also { random.nextBytes(it) }
        private var useChap = mschapv2
        private var challenge = ByteArray(16)
        private var ntResponse = ByteArray(24)
        private var lcpLocal = false
        private var lcpRemote = false
        private var challenged = false
        private var address = ""
        private var id = 1

        fun run() {
            try {
                val request = generateSequence { readLine() }.takeWhile { it.isNotEmpty() }.toList()
                if (request.firstOrNull()?.startsWith("SSTP_DUPLEX_POST /sra_") != true) {
                    write("HTTP/1.1 400 Bad Request\r\n\r\n".toByteArray())
                    return
                }
                write("HTTP/1.1 200 OK\r\nContent-Length: 18446744073709551615\r\n\r\n".toByteArray())
                while (serve()) { }
            } catch (e: Exception) {
                events.add("closed: ${e.message}")
            } finally {
                socket.close()
            }
        }

        private fun readLine(): String {
            val line = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) return line.toString().trimEnd('\r')
                line.append(c.toChar())
            }
        }

        @Synchronized
        private fun write(bytes: ByteArray) {
            socket.outputStream.write(bytes)
            socket.outputStream.flush()
        }

        private fun sendPpp(protocol: NetworkProtocol, code: Int, id: Int, data: ByteArray) {
            val length = 12 + data.size
            write(byteArrayOf(0x10, 0, (length shr 8).toByte(), length.toByte(), -1, 3) + StateCallback.shortBytes(protocol.code.toInt()) +
                byteArrayOf(code.toByte(), id.toByte()) + StateCallback.shortBytes(4 + data.size) + data)
        }

        private fun sendLcpRequest() {
            val auth = if (useChap) StateCallback.shortBytes(0xC223) + 0x81.toByte() else StateCallback.shortBytes(0xC023)
            sendPpp(NetworkProtocol.LCP, 1, id++, StateCallback.encodeOptions(listOf(3 to auth)))
        }

        // Serves one packet; false when the call ends
        private fun serve(): Boolean {
            input.readUnsignedByte()
            val control = input.readUnsignedByte() and 1 == 1
            val body = ByteArray((input.readUnsignedShort() and 0xFFF) - 4)
            input.readFully(body)
            if (control) return onControl(body)
            val protocol = ((body[2].toInt() and 0xFF) shl 8) or (body[3].toInt() and 0xFF)
            if (protocol == NetworkProtocol.IP.code.toInt()) {
                onIp(body.copyOfRange(4, body.size))
                return true
            }
            if (body.size < 8) return true
            val code = body[4].toInt() and 0xFF
            val packetId = body[5].toInt() and 0xFF
            val data = body.copyOfRange(8, body.size)
            return when (NetworkProtocol.of(protocol.toShort())) {
                NetworkProtocol.LCP -> onLcp(code, packetId, data)
                NetworkProtocol.PAP -> onPap(packetId, data)
                NetworkProtocol.CHAP -> onChap(packetId, data)
                NetworkProtocol.IPCP -> onIpcp(code, packetId, data)
                NetworkProtocol.IPV6CP -> {
                    if (code == 1) {
                        sendPpp(NetworkProtocol.IPV6CP, 2, packetId, data)
                        sendPpp(NetworkProtocol.IPV6CP, 1, id++, StateCallback.encodeOptions(listOf(1 to ByteArray(8).also { random.nextBytes(it) })))
                    }
                    true
                }
                else -> true
            }
        }

        private fun onControl(body: ByteArray): Boolean {
            val (type, attributes) = PacketCallback.decodeControl(body)
            when (type) {
                PacketCallback.CALL_CONNECT_REQUEST -> {
                    val binding = ByteArray(3) + ConnectionCallback.HASH_SHA256.toByte() + nonce
                    write(PacketCallback.encodeControl(PacketCallback.CALL_CONNECT_ACK, PacketCallback.ATTRIB_CRYPTO_BINDING_REQ to binding))
                    sendLcpRequest()
                }
                PacketCallback.CALL_CONNECTED -> {
                    val binding = attributes[PacketCallback.ATTRIB_CRYPTO_BINDING] ?: ByteArray(0)
                    val certificate = MessageDigest.getInstance("SHA-256").digest(socket.session.localCertificates[0].encoded)
                    val message = PacketCallback.encodeControl(type, PacketCallback.ATTRIB_CRYPTO_BINDING to binding)
                    val keys = if (useChap) StateCallback.mppeKeys(password, ntResponse) else null
                    val hlaks = listOfNotNull(ByteArray(32), keys?.let { it.second + it.first })
                    val valid = binding.size == 100 && binding.copyOfRange(4, 36).contentEquals(nonce) &&
                        binding.copyOfRange(36, 68).contentEquals(certificate) &&
                        hlaks.any { ConnectionCallback.compoundMac(it, binding[3].toInt(), message).contentEquals(binding.copyOfRange(68, 100)) }
                    if (!valid) {
                        write(PacketCallback.encodeControl(PacketCallback.CALL_ABORT))
                        events.add("crypto binding refused")
                        return false
                    }
                    events.add("call connected")
                }
                PacketCallback.ECHO_REQUEST -> write(PacketCallback.encodeControl(PacketCallback.ECHO_RESPONSE))
                PacketCallback.CALL_DISCONNECT -> {
                    write(PacketCallback.encodeControl(PacketCallback.CALL_DISCONNECT_ACK))
                    events.add("disconnected")
                    return false
                }
            }
            return true
        }

        private fun onLcp(code: Int, packetId: Int, data: ByteArray): Boolean {
            when (code) {
                1 -> { sendPpp(NetworkProtocol.LCP, 2, packetId, data); lcpRemote = true }
                2 -> lcpLocal = true
                3 -> {
                    // The client asks for the other authentication protocol
                    val wanted = StateCallback.parseOptions(data).firstOrNull { it.first == 3 }?.second
                    useChap = wanted != null && wanted.size == 3
                    sendLcpRequest()
                    return true
                }
                9 -> sendPpp(NetworkProtocol.LCP, 10, packetId, data)
                5 -> return false
            }
            if (code <= 2 && lcpLocal && lcpRemote && useChap && !challenged) {
                challenged = true
                random.nextBytes(challenge)
                sendPpp(NetworkProtocol.CHAP, 1, id++, byteArrayOf(16) + challenge + "standin".toByteArray())
            }
            return true
        }

        private fun onPap(packetId: Int, data: ByteArray): Boolean {
            val userLength = data[0].toInt()
            val name = String(data, 1, userLength)
            val given = String(data, 2 + userLength, data[1 + userLength].toInt())
            if (name == user && given == password) {
                events.add("authenticated $name")
                sendPpp(NetworkProtocol.PAP, 2, packetId, byteArrayOf(0))
                return true
            }
            events.add("rejected $name")
            sendPpp(NetworkProtocol.PAP, 3, packetId, byteArrayOf(0))
            return false
        }

        private fun onChap(packetId: Int, data: ByteArray): Boolean {
            val peerChallenge = data.copyOfRange(1, 17)
            ntResponse = data.copyOfRange(25, 49)
            val name = String(data, 50, data.size - 50)
            if (name == user && StateCallback.ntResponse(challenge, peerChallenge, user, password).contentEquals(ntResponse)) {
                events.add("authenticated $name")
                val proof = StateCallback.authenticatorResponse(password, ntResponse, peerChallenge, challenge, user)
                sendPpp(NetworkProtocol.CHAP, 3, packetId, "$proof M=Welcome".toByteArray())
                return true
            }
            events.add("rejected $name")
            sendPpp(NetworkProtocol.CHAP, 4, packetId, "E=691 R=0 V=3 M=Authentication failure".toByteArray())
            return false
        }

        private fun onIpcp(code: Int, packetId: Int, data: ByteArray): Boolean {
            if (code != 1) return true
            if (address == "") {
                address = "10.8.0.${pool.getAndIncrement()}"
                sendPpp(NetworkProtocol.IPCP, 1, id++, StateCallback.encodeOptions(listOf(3 to InetAddress.getByName(serverAddress).address)))
            }
            val wanted = mapOf(3 to address, 129 to dns[0], 131 to dns[1]).mapValues { InetAddress.getByName(it.value).address }
            val options = StateCallback.parseOptions(data)
            val wrong = options.filter { (type, value) -> wanted[type]?.contentEquals(value) == false }
            if (wrong.isEmpty()) {
                events.add("assigned $address")
                sendPpp(NetworkProtocol.IPCP, 2, packetId, data)
            } else {
                sendPpp(NetworkProtocol.IPCP, 3, packetId, StateCallback.encodeOptions(wrong.map { it.first to wanted[it.first]!! }))
            }
            return true
        }

        // Answers an ICMP echo request addressed to the server's own tunnel address
        private fun onIp(packet: ByteArray) {
            val headerLength = (packet[0].toInt() and 0x0F) * 4
            val target = InetAddress.getByAddress(packet.copyOfRange(16, 20)).hostAddress
            if (packet[9].toInt() != 1 || target != serverAddress || packet[headerLength].toInt() != 8) return
            val reply = packet.copyOf()
            packet.copyInto(reply, 12, 16, 20)
            packet.copyInto(reply, 16, 12, 16)
            reply[headerLength] = 0
            reply[headerLength + 2] = 0
            reply[headerLength + 3] = 0
            var sum = 0
            for (i in headerLength until reply.size step 2) {
                sum += ((reply[i].toInt() and 0xFF) shl 8) or (if (i + 1 < reply.size) reply[i + 1].toInt() and 0xFF else 0)
            }
            while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
            reply[headerLength + 2] = (sum.inv() shr 8).toByte()
            reply[headerLength + 3] = sum.inv().toByte()
            val length = 8 + reply.size
            write(byteArrayOf(0x10, 0, (length shr 8).toByte(), length.toByte(), -1, 3, 0, 0x21) + reply)
            events.add("echo answered")
        }
    }
}
