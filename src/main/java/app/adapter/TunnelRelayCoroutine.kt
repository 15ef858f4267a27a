/*
 * Relays tunnel packets outward: starts the outbound pump in the given scope, then reads tunnel
 * input on the current coroutine until the scope is cancelled. The channel is unbuffered, so each
 * read's send suspends until the pump receives the buffer.
 */
package app.adapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.nio.ByteBuffer

class TunnelRelayCoroutine(
    private val controller: ControlClient
) {
    suspend fun run(scope: CoroutineScope) {
        val chan = Channel<ByteBuffer>()

        val buf1 = ByteBuffer.allocate(controller.config().mtu)
        val buf2 = ByteBuffer.allocate(controller.config().mtu)

        scope.launch {
            OutboundPumpCoroutine(controller, chan).run(this)
        }

        val ipRead = InboundReadCoroutine(controller, chan)

        // Selects which of the two buffers the next read fills.
        var nextBuffer = 1

        // Alternate between two buffers so one can be read while the other is still in the channel
        while (scope.isActive) {
            if (nextBuffer == 1) {
                ipRead.read(buf1)
                nextBuffer = 2
            } else {
                ipRead.read(buf2)
                nextBuffer = 1
            }
        }
    }
}
