/*
 * Sets up and ends the SSTP call on the client's socket. connect must come first. It opens the TLS
 * socket, stores it on the client, attaches PacketCallback, runs the HTTP exchange and Call
 * Connect, and keeps the server's hash choice and nonce in fields. StateCallback calls
 * sendCallConnected after PPP authentication, which combines those fields, the server certificate
 * and hlak into the crypto binding. disconnect calls sendDisconnect.
 */
package app.vpn.client.callback

import app.adapter.ControlClient
import app.vpn.client.callback.PacketCallback.Companion.ATTRIB_CRYPTO_BINDING
import app.vpn.client.callback.PacketCallback.Companion.ATTRIB_CRYPTO_BINDING_REQ
import app.vpn.client.callback.PacketCallback.Companion.ATTRIB_ENCAPSULATED_PROTOCOL_ID
import app.vpn.client.callback.PacketCallback.Companion.CALL_CONNECTED
import app.vpn.client.callback.PacketCallback.Companion.CALL_CONNECT_ACK
import app.vpn.client.callback.PacketCallback.Companion.CALL_CONNECT_REQUEST
import app.vpn.client.callback.PacketCallback.Companion.CALL_DISCONNECT
import java.io.File
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

// The SSTP call: TLS, the HTTP hand-shake, Call Connect and its ack, Call Connected, disconnect.
class ConnectionCallback(private val client: ControlClient) {
    /**
     * When the ack carries no binding request, these starting values are used: a zero nonce and
     * SHA-256.
     */
    private var nonce = ByteArray(32)
    private var hashProtocol = HASH_SHA256

    fun connect() {
        val params = client.config
        // With a CA file, that one certificate is the only trust anchor; with none, trustManagers
        // stays null and SSLContext.init falls back to the platform's default trust.
        val trustManagers = params.caFile?.let { path ->
            val store = KeyStore.getInstance(KeyStore.getDefaultType())
            store.load(null)
            File(path).inputStream().use {
                store.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(it))
            }
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }.trustManagers
        }
        val context = SSLContext.getInstance("TLS")
        context.init(null, trustManagers, null)
        val socket = context.socketFactory.createSocket(params.host, params.port) as SSLSocket
        // Stored before the handshake so that disconnect can close the socket if the handshake or
        // anything after it fails.
        client.socket = socket
        // Any value other than DEFAULT becomes the single enabled protocol name, so TLSv1.2 allows
        // only that version.
        if (params.tlsMinMax != "DEFAULT") socket.enabledProtocols = arrayOf(params.tlsMinMax)
        // The read timeout equals TimerCallback's 60 000 ms, so a stalled read throws instead of
        // blocking forever.
        socket.soTimeout = client.timerCallback.timeout.toInt()
        socket.startHandshake()
        client.packetCallback.attach()

        val request = "SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ HTTP/1.1\r\n" +
            "Content-Length: 18446744073709551615\r\n" +
            "Host: ${params.host}\r\n" +
            "SSTPCORRELATIONID: {${UUID.randomUUID()}}\r\n\r\n"
        socket.outputStream.write(request.toByteArray(Charsets.US_ASCII))
        socket.outputStream.flush()
        // The status line is kept, and header lines are read and dropped up to the empty line that
        // ends the reply. This leaves the stream at the first SSTP packet.
        val status = client.packetCallback.readLine()
        while (client.packetCallback.readLine().isNotEmpty()) { }
        // The second word must be 200, as in "HTTP/1.1 200 OK"; a missing word counts as a refusal
        // unless verification is turned off.
        if (!params.ignoreHttpReplyVerification && status.split(" ").getOrNull(1) != "200") {
            throw IllegalStateException("The server refused the SSTP hand-shake: $status")
        }

        client.packetCallback.sendControl(CALL_CONNECT_REQUEST, ATTRIB_ENCAPSULATED_PROTOCOL_ID to byteArrayOf(0, 1))
        val reply = client.packetCallback.read()
        val (type, attributes) = PacketCallback.decodeControl(reply.body)
        // The first packet back must be a control Call Connect Ack, or the call is refused.
        if (!reply.control || type != CALL_CONNECT_ACK) throw IllegalStateException("The server refused the SSTP call")
        attributes[ATTRIB_CRYPTO_BINDING_REQ]?.let {
            // Byte 3 is treated as a bitmask, and SHA-256 wins whenever its bit is set: 3 gives
            // SHA-256, and 1 gives SHA-1. Bytes 4 to 35 are the 32-byte nonce.
            hashProtocol = if (it[3].toInt() and HASH_SHA256 != 0) HASH_SHA256 else HASH_SHA1
            nonce = it.copyOfRange(4, 36)
        }
    }

    // Call Connected binds the call to the TLS certificate and, through hlak, to the PPP keys.
    fun sendCallConnected(hlak: ByteArray) {
        val digest = MessageDigest.getInstance(if (hashProtocol == HASH_SHA256) "SHA-256" else "SHA-1")
        // copyOf(32) pads a 20-byte SHA-1 hash with zeros. The binding value is 3 zero bytes, the
        // hash protocol, the nonce, the certificate hash, and a 32-byte MAC field left zero for
        // now.
        val certHash = digest.digest(client.socket!!.session.peerCertificates[0].encoded).copyOf(32)
        val binding = ByteArray(3) + hashProtocol.toByte() + nonce + certHash + ByteArray(32)
        val message = PacketCallback.encodeControl(CALL_CONNECTED, ATTRIB_CRYPTO_BINDING to binding)
        // The binding is the only attribute, so the message's last 32 bytes are its MAC field. The
        // MAC is computed with those bytes zeroed and then written into them.
        compoundMac(hlak, hashProtocol, message).copyInto(message, message.size - 32)
        client.packetCallback.send(ByteBuffer.wrap(message))
    }

    fun sendDisconnect() {
        client.packetCallback.sendControl(CALL_DISCONNECT)
    }

    companion object {
        const val HASH_SHA1 = 1
        const val HASH_SHA256 = 2

        // HMAC of the Call Connected message (MAC field zeroed) under the key derived from hlak
        fun compoundMac(hlak: ByteArray, hashProtocol: Int, message: ByteArray): ByteArray {
            val algorithm = if (hashProtocol == HASH_SHA256) "HmacSHA256" else "HmacSHA1"
            val size = if (hashProtocol == HASH_SHA256) 32 else 20
            val seed = "SSTP inner method derived CMK".toByteArray() + byteArrayOf(size.toByte(), 0, 1)
            val cmk = Mac.getInstance(algorithm).apply { init(SecretKeySpec(hlak, algorithm)) }.doFinal(seed)
            val unsigned = message.copyOf().also { it.fill(0, it.size - 32) }
            return Mac.getInstance(algorithm).apply { init(SecretKeySpec(cmk, algorithm)) }.doFinal(unsigned).copyOf(32)
        }
    }
}
