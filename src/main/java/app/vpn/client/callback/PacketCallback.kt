/*
 * Owns the socket's streams once attach has run, which must be after the TLS handshake and before
 * any other call. read parses the 4-byte SSTP header, returns the body and touches TimerCallback
 * on each packet, so keepAliveLoop can see the server is alive. send is synchronized because
 * controlLoop and keepAliveLoop both write. sendControl and sendPpp build frames and pass them to
 * it. The companion encodes and decodes control messages for ConnectionCallback and dispatch.
 */
package app.vpn.client.callback

import app.adapter.ControlClient
import app.adapter.protocol.NetworkProtocol
import java.io.DataInputStream
import java.io.OutputStream
import java.nio.ByteBuffer

// SSTP framing: reads packets from the server and writes control and data packets to it.
class PacketCallback(private val client: ControlClient) {
    private lateinit var input: DataInputStream
    private lateinit var output: OutputStream

    /**
     * body excludes the 4-byte header, and each access to buffer wraps it afresh at position 0.
     */
    class Packet(val control: Boolean, val body: ByteArray) {
        val buffer: ByteBuffer get() = ByteBuffer.wrap(body)
    }

    fun attach() {
        input = DataInputStream(client.socket!!.inputStream)
        output = client.socket!!.outputStream
    }

    // One line of the HTTP reply, read byte by byte so that no SSTP data is buffered away
    fun readLine(): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) throw java.io.EOFException("The server closed the connection")
            // A \r before the \n is trimmed, and a lone \n ends the line as well.
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    fun read(): Packet {
        // The second byte's low bit marks control. The length keeps its low 12 bits and counts the
        // 4 header bytes, so 0x0010 gives a 12-byte body. A version other than 0x10, or a length
        // under 4, is rejected.
        val version = input.readUnsignedByte()
        val control = input.readUnsignedByte() and 1 == 1
        val length = input.readUnsignedShort() and 0x0FFF
        if (version != 0x10 || length < 4) throw IllegalStateException("Invalid SSTP packet")
        val body = ByteArray(length - 4)
        input.readFully(body)
        client.timerCallback.touch()
        return Packet(control, body)
    }

    @Synchronized
    fun send(buffer: ByteBuffer) {
        // Writes the backing array from position to limit, so callers must pass a freshly wrapped
        // or flipped array-backed buffer.
        output.write(buffer.array(), buffer.position(), buffer.remaining())
        output.flush()
    }

    fun sendControl(type: Int, vararg attributes: Pair<Int, ByteArray>) {
        send(ByteBuffer.wrap(encodeControl(type, *attributes)))
    }

    fun sendPpp(protocol: NetworkProtocol, code: Int, id: Int, data: ByteArray) {
        // The 12 fixed bytes are the SSTP header with version 0x10 and the control bit clear, the
        // two bytes dispatch skips, the protocol, the code, the id and a PPP length. With 10 data
        // bytes, the SSTP length is 22 and the PPP length is 14.
        val buffer = ByteBuffer.allocate(12 + data.size)
        buffer.putShort(0x1000)
        buffer.putShort((12 + data.size).toShort())
        buffer.putShort(-0x00FD)
        buffer.putShort(protocol.code)
        buffer.put(code.toByte())
        buffer.put(id.toByte())
        buffer.putShort((4 + data.size).toShort())
        buffer.put(data)
        buffer.flip()
        send(buffer)
    }

    companion object {
        const val CALL_CONNECT_REQUEST = 1
        const val CALL_CONNECT_ACK = 2
        const val CALL_CONNECTED = 4
        const val CALL_ABORT = 5
        const val CALL_DISCONNECT = 6
        const val CALL_DISCONNECT_ACK = 7
        const val ECHO_REQUEST = 8
        const val ECHO_RESPONSE = 9

        const val ATTRIB_ENCAPSULATED_PROTOCOL_ID = 1
        const val ATTRIB_CRYPTO_BINDING = 3
        const val ATTRIB_CRYPTO_BINDING_REQ = 4

        // A whole SSTP control packet: header, message type, attributes (id, value)
        fun encodeControl(type: Int, vararg attributes: Pair<Int, ByteArray>): ByteArray {
            // The header is 8 bytes and each attribute adds 4 plus its value, so one 2-byte
            // attribute gives 14. 0x1001 sets version 0x10 with the control bit.
            val length = 8 + attributes.sumOf { 4 + it.second.size }
            val buffer = ByteBuffer.allocate(length)
            buffer.putShort(0x1001)
            buffer.putShort(length.toShort())
            buffer.putShort(type.toShort())
            buffer.putShort(attributes.size.toShort())
            for ((id, value) in attributes) {
                // Each attribute is a zero byte, the id, a length that counts its own 4 bytes, and
                // then the value.
                buffer.put(0)
                buffer.put(id.toByte())
                buffer.putShort((4 + value.size).toShort())
                buffer.put(value)
            }
            return buffer.array()
        }

        // The message type and the attributes of a control packet's body
        fun decodeControl(body: ByteArray): Pair<Int, Map<Int, ByteArray>> {
            // Starts at the message type because the 4-byte header is already gone. A repeated id
            // keeps its last value, and a short body throws BufferUnderflowException.
            val buffer = ByteBuffer.wrap(body)
            val type = buffer.short.toInt() and 0xFFFF
            val count = buffer.short.toInt()
            val attributes = mutableMapOf<Int, ByteArray>()
            repeat(count) {
                buffer.get()
                val id = buffer.get().toInt()
                val value = ByteArray((buffer.short.toInt() and 0xFFF) - 4)
                buffer.get(value)
                attributes[id] = value
            }
            return type to attributes
        }
    }
}
