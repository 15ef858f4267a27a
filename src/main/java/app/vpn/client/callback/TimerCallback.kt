package app.vpn.client.callback

import app.adapter.ControlClient

// Times the connection: when the server last spoke, when to send an echo, when to give up.
class TimerCallback(private val client: ControlClient) {
    @Volatile
    private var lastReceived = System.currentTimeMillis()

    val echoInterval = 20_000L
    val timeout = 60_000L

    fun touch() {
        lastReceived = System.currentTimeMillis()
    }

    fun idle() = System.currentTimeMillis() - lastReceived
}
