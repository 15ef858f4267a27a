/*
 * Holds one connection's shared state: the settings, the four callback objects, the TLS socket,
 * the tunnel descriptor and the three jobs, all in one scope built on a SupervisorJob over
 * Dispatchers.IO. The callbacks and job fields are lateinit or null, so they must be set before
 * controlLoop runs. The callbacks reach each other, the socket and the config through this object.
 * Every failure ends in disconnect, which runs its teardown only once, in a fixed order: jobs,
 * then the goodbye, then the socket and tunnel, then the scope.
 */
package app.adapter

import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.widget.Toast
import app.session.BaseSession
import app.vpn.client.callback.ConnectionCallback
import app.vpn.client.callback.PacketCallback
import app.vpn.client.callback.StateCallback
import app.vpn.client.callback.TimerCallback
import app.vpn.client.config.ConnectionParams
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import util.log.logEvent
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLSocket
import kotlin.coroutines.CoroutineContext

// One SSTP connection: its settings, its socket and tunnel interface, the jobs that run it.
class ControlClient(val vpnService: VpnService) : BaseSession() {
    /**
     * A child's failure does not cancel its siblings; disconnect cancels this job last, which ends
     * every coroutine still in the scope.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job
    private val disconnected = AtomicBoolean(false)

    lateinit var config: ConnectionParams
    lateinit var connectionCallback: ConnectionCallback
    lateinit var packetCallback: PacketCallback
    lateinit var stateCallback: StateCallback
    lateinit var timerCallback: TimerCallback
    var controlJob: Job? = null
    var keepAliveJob: Job? = null
    var relayJob: Deferred<Unit>? = null
    var socket: SSLSocket? = null
    var tunnelInterface: Tunnel? = null

    /**
     * Plain cancellation is not treated as a failure, and any other exception ends the connection
     * with the error shown to the user.
     */
    val handler = CoroutineExceptionHandler { _, e ->
        if (e !is CancellationException) disconnect(e)
    }

    fun config() = config
    fun sender() = packetCallback
    /**
     * Throws if called before establishTunnel has set tunnelInterface.
     */
    fun tunnel() = tunnelInterface!!

    fun reportError(message: String) {
        logEvent(this, message, null)
        // The log call runs on the caller's thread, but the Toast is posted to the main looper
        // because disconnect can run on an IO thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(vpnService, message, Toast.LENGTH_LONG).show()
        }
    }

    // Ends the jobs, says goodbye to the server when the call stands, closes socket and tunnel.
    fun disconnect(cause: Throwable?) {
        // Only the first caller gets through, so a second failure from another job, or a later
        // explicit call, does nothing.
        if (!disconnected.compareAndSet(false, true)) return
        cause?.let { reportError(it.message ?: it.toString()) }
        // A job blocked in a socket read is not woken by cancellation, so it ends only when the
        // socket is closed below.
        relayJob?.cancel()
        keepAliveJob?.cancel()
        controlJob?.cancel()
        // The goodbye is tried only when a socket exists, and runCatching keeps a dead socket or
        // unattached streams from stopping the rest of the teardown.
        if (socket != null) runCatching { connectionCallback.sendDisconnect() }
        runCatching { socket?.close() }
        runCatching { tunnelInterface?.close() }
        job.cancel()
        vpnService.stopForeground(true)
        logEvent(this, "Disconnected", cause)
    }

    /**
     * Both streams use the one descriptor, so close shuts the streams first and then the
     * ParcelFileDescriptor that owns it.
     */
    class Tunnel(private val fd: ParcelFileDescriptor) {
        val ipInput = FileInputStream(fd.fileDescriptor)
        val ipOutput = FileOutputStream(fd.fileDescriptor)

        fun close() {
            ipInput.close()
            ipOutput.close()
            fd.close()
        }
    }
}
