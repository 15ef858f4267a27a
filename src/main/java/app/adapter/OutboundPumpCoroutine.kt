/*
 * Drains IP packets from the channel, prefixes each with an 8-byte DATA header naming its PPP
 * protocol, and sends them in batches through the controller's sender. run waits for one packet,
 * then polls for more with 1 ms pauses until the channel is empty or the 16 KiB buffer lacks room
 * for a full packet. The inner encoder reads the controller's config and writes into the same
 * output buffer, which run clears before and flips after each batch.
 */
package app.adapter

import app.adapter.protocol.NetworkProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.nio.ByteBuffer

class OutboundPumpCoroutine(
    private val controller: ControlClient,
    private val channel: Channel<ByteBuffer>
) {

    suspend fun run(scope: CoroutineScope) {
        val outputBuffer = ByteBuffer.allocate(16384)

        // Room for one full packet plus header: with an MTU of 1500, batching stops once fewer
        // than 1508 bytes remain.
        val maxDataPacketSize = controller.config().mtu + 8

        // The IP version sits in the top nibble of the first packet word
        val ipWriteEncoder = IpPacketEncoder(
            -0x10000000,
            0x40000000,
            0x60000000,
            outputBuffer)

        while (scope.isActive) {
            outputBuffer.clear()
            // A packet of a disabled IP version is dropped and the cleared buffer waits for the
            // next one.
            if (!ipWriteEncoder.encodeInto(channel.receive())) {
                continue
            }

            // Batch further pending packets while there is room for a full one
            if (scope.isActive) {
                delay(1L)
                do {
                    val buffer = channel.poll()

                    if (buffer != null) {
                        ipWriteEncoder.encodeInto(buffer)
                    } else {
                        break
                    }
                } while (outputBuffer.remaining() >= maxDataPacketSize && scope.isActive && run {
                        delay(1L)
                        true
                    })
            }

            outputBuffer.flip()
            controller.sender().send(outputBuffer)
        }
    }

    inner class IpPacketEncoder(
        private val maskProtocol: Int,
        private val protocol4: Int,
        private val protocol6: Int,
        private val outputBuffer: ByteBuffer
    ) {
        /**
         * Returns false without writing for a disabled version and throws for a version that is
         * neither 4 nor 6.
         */
        fun encodeInto(buffer: ByteBuffer): Boolean {
            val protocol = buffer.getInt(0) and maskProtocol

            val pppProtocol = when {
                protocol == protocol4 -> {
                    if (!controller.config().ipv4Enabled) {
                        return false
                    }

                    NetworkProtocol.IP.code
                }

                protocol == protocol6 -> {
                    if (!controller.config().ipv6Enabled) {
                        return false
                    }

                    NetworkProtocol.IPV6.code
                }

                else -> {
                    throw Exception("Invalid data protocol was detected")
                }
            }

            // DATA message header
            outputBuffer.putShort(4096.toShort())
            // The length counts the header too, so a 1400-byte packet gives 1408.
            outputBuffer.putShort((buffer.limit() + 8).toShort())
            outputBuffer.putShort(-0x00FD)
            outputBuffer.putShort(pppProtocol)
            outputBuffer.put(buffer)

            return true
        }
    }
}
