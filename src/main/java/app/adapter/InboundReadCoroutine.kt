/*
 * Reads one tunnel packet into a caller-supplied buffer and sends it on the channel, or pauses if
 * nothing was read.
 */
package app.adapter

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import java.nio.ByteBuffer

class InboundReadCoroutine(
    private val controller: ControlClient,
    private val channel: Channel<ByteBuffer>
) {
    suspend fun read(buffer: ByteBuffer) {
        buffer.clear()
        buffer.position(controller.tunnel().ipInput.read(buffer.array(), 0, controller.config().mtu))
        buffer.flip()

        if (buffer.limit() > 0) {
            channel.send(buffer)
        } else {
            // Backs off 100 ms so empty reads do not spin.
            delay(100L)
        }
    }
}
