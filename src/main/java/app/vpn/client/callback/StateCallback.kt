/*
 * Drives PPP from the frames dispatch passes to handle, and sends replies and requests through
 * PacketCallback. start opens LCP. When both LCP acks are in, authentication begins with the
 * protocol the server's request named. onAuthenticated then sends Call Connected and opens IPCP
 * and IPv6CP as configured. Each local/remote flag pair records the ack from one side.
 * networkReady, which controlLoop polls, turns true when every enabled family has both flags. The
 * server's Naks and Rejects change the option lists in place, and establishTunnel later reads
 * address and DNS from them.
 */
package app.vpn.client.callback

import app.adapter.ControlClient
import app.adapter.protocol.NetworkProtocol
import org.bouncycastle.crypto.digests.MD4Digest
import java.net.Inet6Address
import java.net.InetAddress
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// The PPP state: LCP with the MRU, PAP or MS-CHAPv2, then IPCP and IPv6CP taking what the server gives.
class StateCallback(private val client: ControlClient) {
    private val params get() = client.config
    private val random = SecureRandom()
    /**
     * Numbers every request this side starts, including Protocol-Reject; replies reuse the
     * server's id instead.
     */
    private var nextId = 1
    private var lcpLocal = false
    private var lcpRemote = false
    private var authProtocol: NetworkProtocol? = null
    private var authStarted = false
    private var peerChallenge = ByteArray(16)
    private var authenticatorChallenge = ByteArray(16)
    private var ntResponse = ByteArray(24)
    private var ipcpLocal = false
    private var ipcpRemote = false
    private var ipv6cpLocal = false
    private var ipv6cpRemote = false
    /**
     * The MRU goes in option 1 as two big-endian bytes, so 1500 gives 05 DC.
     */
    private var lcpOptions = mutableListOf(1 to shortBytes(params.mru))
    /**
     * Zero values ask the server to supply real ones through a Nak: option 3 for the address, and
     * 129 and 131 for the DNS pair.
     */
    private val ipcpOptions = mutableListOf(3 to ByteArray(4), 129 to ByteArray(4), 131 to ByteArray(4))
    /**
     * A random 8-byte interface identifier, which a Nak replaces with the server's value.
     */
    private val ipv6cpOptions = mutableListOf(1 to ByteArray(8).also { random.nextBytes(it) })

    var authenticated = false
        private set

    // The key that binds the SSTP call to this authentication (zeros unless MS-CHAPv2 gives keys)
    var hlak = ByteArray(32)
        private set

    /**
     * A disabled family counts as done, so with IPv4 only this needs authentication plus both IPCP
     * acks.
     */
    val networkReady
        get() = authenticated && (!params.ipv4Enabled || (ipcpLocal && ipcpRemote)) &&
            (!params.ipv6Enabled || (ipv6cpLocal && ipv6cpRemote))

    val address: InetAddress?
        get() = if (params.ipv4Enabled) InetAddress.getByAddress(option(ipcpOptions, 3)) else null

    val ipv6Address: InetAddress?
        get() = if (params.ipv6Enabled) {
            // fe80, six zero bytes and the 8-byte identifier make a 16-byte link-local address.
            Inet6Address.getByAddress(null, byteArrayOf(0xFE.toByte(), 0x80.toByte()) + ByteArray(6) + option(ipv6cpOptions, 1), null)
        } else null

    val dnsServers: List<InetAddress>
        get() = ipcpOptions.filter { it.first != 3 && !it.second.all { b -> b == 0.toByte() } }
            .map { InetAddress.getByAddress(it.second) }

    fun start() = sendRequest(NetworkProtocol.LCP, lcpOptions)

    /**
     * The buffer must sit at the PPP code, after dispatch has read the address/control and
     * protocol fields. The length counts code, id and itself, which is why 4 is subtracted. An
     * unknown protocol gets an LCP Protocol-Reject holding the protocol number and the whole
     * packet.
     */
    fun handle(protocol: Short, packet: ByteBuffer) {
        val code = packet.get().toInt() and 0xFF
        val id = packet.get().toInt() and 0xFF
        val data = ByteArray((packet.short.toInt() and 0xFFFF) - 4)
        packet.get(data)
        when (NetworkProtocol.of(protocol)) {
            NetworkProtocol.LCP -> onLcp(code, id, data)
            NetworkProtocol.PAP -> onPap(code)
            NetworkProtocol.CHAP -> onChap(code, id, data)
            NetworkProtocol.IPCP -> onNcp(NetworkProtocol.IPCP, code, id, data, ipcpOptions)
            NetworkProtocol.IPV6CP -> onNcp(NetworkProtocol.IPV6CP, code, id, data, ipv6cpOptions)
            else -> {
                val rejected = ByteBuffer.allocate(6 + data.size).putShort(protocol)
                    .put(code.toByte()).put(id.toByte()).putShort((4 + data.size).toShort()).put(data)
                client.packetCallback.sendPpp(NetworkProtocol.LCP, 8, nextId++, rejected.array())
            }
        }
    }

    private fun onLcp(code: Int, id: Int, data: ByteArray) {
        when (code) {
            // A Configure-Request is acked as sent, unless it names an authentication protocol
            // this side refuses. In that case, a Nak proposes MS-CHAPv2 when enabled and PAP
            // otherwise, and lcpRemote stays false. CHAP is accepted only with algorithm byte
            // 0x81.
            1 -> {
                val options = parseOptions(data)
                val auth = options.firstOrNull { it.first == 3 }?.second
                if (auth != null) {
                    val offered = NetworkProtocol.of(ByteBuffer.wrap(auth).short)
                    val acceptable = (offered == NetworkProtocol.CHAP && params.mschapv2 && auth.size == 3 && auth[2] == 0x81.toByte()) ||
                        (offered == NetworkProtocol.PAP && params.pap)
                    if (!acceptable) {
                        val wanted = if (params.mschapv2) shortBytes(0xC223) + 0x81.toByte() else shortBytes(0xC023)
                        client.packetCallback.sendPpp(NetworkProtocol.LCP, 3, id, encodeOptions(listOf(3 to wanted)))
                        return
                    }
                    authProtocol = offered
                }
                client.packetCallback.sendPpp(NetworkProtocol.LCP, 2, id, data)
                lcpRemote = true
            }
            2 -> lcpLocal = true
            3, 4 -> {
                // Nak and Reject both drop the named options; a Nak then adds the server's values
                // back. A Nak of MRU 1400, for example, replaces 1500 with 1400 before the request
                // is sent again.
                val named = parseOptions(data).map { it.first }
                lcpOptions = lcpOptions.filter { it.first !in named }.toMutableList()
                if (code == 3) lcpOptions.addAll(parseOptions(data))
                sendRequest(NetworkProtocol.LCP, lcpOptions)
            }
            5 -> {
                client.packetCallback.sendPpp(NetworkProtocol.LCP, 6, id, ByteArray(0))
                throw IllegalStateException("The server ended the PPP session")
            }
            // The reply zeroes the first 4 data bytes, the magic number, and echoes the rest.
            9 -> client.packetCallback.sendPpp(NetworkProtocol.LCP, 10, id, ByteArray(4) + data.drop(4))
        }
        // Checked after every LCP packet, so authentication starts once, whichever ack arrives
        // last.
        if (lcpLocal && lcpRemote && !authStarted) {
            authStarted = true
            when (authProtocol) {
                NetworkProtocol.PAP -> {
                    val user = params.username.toByteArray()
                    val password = params.password.toByteArray()
                    // Each field is one length byte followed by its bytes.
                    val request = byteArrayOf(user.size.toByte()) + user + password.size.toByte() + password
                    client.packetCallback.sendPpp(NetworkProtocol.PAP, 1, nextId++, request)
                }
                // The server asked for no authentication, so the connection moves straight on.
                null -> onAuthenticated()
                else -> Unit // MS-CHAPv2 waits for the server's challenge
            }
        }
    }

    private fun onPap(code: Int) {
        when (code) {
            2 -> onAuthenticated()
            3 -> throw SecurityException("PAP authentication failed: wrong username or password")
        }
    }

    private fun onChap(code: Int, id: Int, data: ByteArray) {
        when (code) {
            1 -> {
                // Byte 0 is the value size, and bytes 1 to 16 are the authenticator challenge.
                val challenge = data.copyOfRange(1, 17)
                random.nextBytes(peerChallenge)
                ntResponse = ntResponse(challenge, peerChallenge, params.username, params.password)
                authenticatorChallenge = challenge
                // 16 + 8 + 24 + 1 = 49 bytes: peer challenge, eight zeros, NT response and a zero
                // flags byte. The leading 49 is the size, and the username follows as the name.
                val value = peerChallenge + ByteArray(8) + ntResponse + 0.toByte()
                client.packetCallback.sendPpp(NetworkProtocol.CHAP, 2, id, byteArrayOf(49) + value + params.username.toByteArray())
            }
            3 -> {
                val expected = authenticatorResponse(params.password, ntResponse, peerChallenge, authenticatorChallenge, params.username)
                // The Success text must begin with S= followed by 40 uppercase hex digits, all
                // matching the value computed here.
                if (!String(data, Charsets.US_ASCII).startsWith(expected)) {
                    throw SecurityException("The server failed to prove that it knows the password")
                }
                if (params.encryptCookieUsingUserCredentials) {
                    val keys = mppeKeys(params.password, ntResponse)
                    // The receive key comes before the send key, giving 32 bytes; without this
                    // setting hlak keeps its starting value.
                    hlak = keys.second + keys.first
                }
                onAuthenticated()
            }
            4 -> throw SecurityException("MS-CHAPv2 authentication failed: wrong username or password")
        }
    }

    private fun onAuthenticated() {
        authenticated = true
        // Call Connected goes out before the NCPs open, with whatever hlak holds at that moment.
        client.connectionCallback.sendCallConnected(hlak)
        if (params.ipv4Enabled) sendRequest(NetworkProtocol.IPCP, ipcpOptions)
        if (params.ipv6Enabled) sendRequest(NetworkProtocol.IPV6CP, ipv6cpOptions)
    }

    /**
     * Server requests are acked unchanged, so the server's own values are accepted as sent. A Nak
     * overwrites only options this side already asks for and ignores new ones. A Reject removes
     * options, so rejecting 129 and 131 leaves only the address.
     */
    private fun onNcp(protocol: NetworkProtocol, code: Int, id: Int, data: ByteArray, options: MutableList<Pair<Int, ByteArray>>) {
        val ipv4 = protocol == NetworkProtocol.IPCP
        when (code) {
            1 -> {
                client.packetCallback.sendPpp(protocol, 2, id, data)
                if (ipv4) ipcpRemote = true else ipv6cpRemote = true
            }
            2 -> if (ipv4) ipcpLocal = true else ipv6cpLocal = true
            3 -> {
                for ((type, value) in parseOptions(data)) {
                    val index = options.indexOfFirst { it.first == type }
                    if (index >= 0) options[index] = type to value
                }
                sendRequest(protocol, options)
            }
            4 -> {
                val rejected = parseOptions(data).map { it.first }
                options.removeAll { it.first in rejected }
                sendRequest(protocol, options)
            }
        }
    }

    private fun option(options: List<Pair<Int, ByteArray>>, type: Int) = options.first { it.first == type }.second

    private fun sendRequest(protocol: NetworkProtocol, options: List<Pair<Int, ByteArray>>) {
        client.packetCallback.sendPpp(protocol, 1, nextId++, encodeOptions(options))
    }

    companion object {
        /**
         * Writes the low 16 bits big-endian.
         */
        fun shortBytes(value: Int) = byteArrayOf((value shr 8).toByte(), value.toByte())

        fun parseOptions(data: ByteArray): List<Pair<Int, ByteArray>> {
            val options = mutableListOf<Pair<Int, ByteArray>>()
            var i = 0
            // Walks type/length/value triples, where the length counts its 2 header bytes, and
            // stops when the length byte, read signed, is under 2. Bytes 03 06 0a 00 00 01 give
            // (3, 0a000001).
            while (i + 1 < data.size && data[i + 1] >= 2) {
                val length = data[i + 1].toInt() and 0xFF
                options.add((data[i].toInt() and 0xFF) to data.copyOfRange(i + 2, i + length))
                i += length
            }
            return options
        }

        fun encodeOptions(options: List<Pair<Int, ByteArray>>) =
            options.fold(ByteArray(0)) { all, (type, value) -> all + type.toByte() + (value.size + 2).toByte() + value }

        // RFC 2759: MS-CHAPv2
        private fun md4(data: ByteArray) = ByteArray(16).also { MD4Digest().apply { update(data, 0, data.size); doFinal(it, 0) } }

        /**
         * MD4 over the password's UTF-16LE bytes.
         */
        fun passwordHash(password: String) = md4(password.toByteArray(Charsets.UTF_16LE))

        private fun sha1(vararg parts: ByteArray) =
            MessageDigest.getInstance("SHA-1").apply { parts.forEach { update(it) } }.digest()

        fun challengeHash(peerChallenge: ByteArray, authenticatorChallenge: ByteArray, username: String) =
            sha1(peerChallenge, authenticatorChallenge, username.toByteArray()).copyOf(8)

        fun ntResponse(authenticatorChallenge: ByteArray, peerChallenge: ByteArray, username: String, password: String): ByteArray {
            val challenge = challengeHash(peerChallenge, authenticatorChallenge, username)
            // The 16-byte hash, padded to 21 bytes, is cut into three 7-byte DES keys. Each key
            // encrypts the 8-byte challenge hash, which gives 24 bytes in all.
            val hash = passwordHash(password).copyOf(21)
            return (0 until 3).fold(ByteArray(0)) { all, i -> all + desEncrypt(challenge, hash.copyOfRange(7 * i, 7 * i + 7)) }
        }

        private fun desEncrypt(clear: ByteArray, key7: ByteArray): ByteArray {
            val key = ByteArray(8)
            var bits = 0L
            key7.forEach { bits = (bits shl 8) or (it.toLong() and 0xFF) }
            // Spreads the 56 key bits over 8 bytes, 7 per byte shifted left by one, with the first
            // byte taking bits 55 to 49 and the low bit left zero.
            for (i in 0 until 8) key[i] = (((bits shr (49 - 7 * i)) and 0x7F).toInt() shl 1).toByte()
            return Cipher.getInstance("DES/ECB/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "DES")) }.doFinal(clear)
        }

        fun authenticatorResponse(password: String, ntResponse: ByteArray, peerChallenge: ByteArray, authenticatorChallenge: ByteArray, username: String): String {
            // Hashes the password hash once more, unlike ntResponse.
            val hashHash = md4(passwordHash(password))
            val digest = sha1(hashHash, ntResponse, "Magic server to client signing constant".toByteArray())
            val response = sha1(digest, challengeHash(peerChallenge, authenticatorChallenge, username), "Pad to make it do more than one iteration".toByteArray())
            return "S=" + response.joinToString("") { "%02X".format(it) }
        }

        // RFC 3079: the client's MPPE send and receive keys
        fun mppeKeys(password: String, ntResponse: ByteArray): Pair<ByteArray, ByteArray> {
            val hashHash = md4(passwordHash(password))
            val master = sha1(hashHash, ntResponse, "This is the MPPE Master Key".toByteArray()).copyOf(16)
            // Each key hashes the 16-byte master key with 40 zero bytes, its magic text and 40
            // bytes of 0xF2, and keeps the first 16 bytes.
            fun key(magic: String) = sha1(master, ByteArray(40), magic.toByteArray(), ByteArray(40) { 0xF2.toByte() }).copyOf(16)
            return key("On the client side, this is the send key; on the server side, it is the receive key.") to
                key("On the client side, this is the receive key; on the server side, it is the send key.")
        }
    }
}
