/*
 * Runs an SSTP VPN connection as a foreground service, configured from the default shared
 * preferences. Each start disconnects any existing ControlClient and then checks the preferences
 * inside a labelled run block. A failed check reports the error on the new client, calls
 * resetSwitchAndNotify and returns START_NOT_STICKY. On success the service posts a notification
 * with a disconnect action, attaches four callbacks, starts the control and keep-alive loops,
 * creates a lazy relay job and returns START_STICKY. A disconnect intent or onDestroy tears down
 * the stored client.
 */
package com.soldemex.proxyfree

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.VpnService
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.adapter.ControlClient
import app.adapter.VpnAction
import app.adapter.VpnConfig
import app.vpn.client.controlLoop
import app.vpn.client.keepAliveLoop
import app.vpn.client.tunnelRelay
import app.vpn.client.callback.ConnectionCallback
import app.vpn.client.callback.PacketCallback
import app.vpn.client.callback.StateCallback
import app.vpn.client.callback.TimerCallback
import app.vpn.client.config.ConnectionParams
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import util.log.logEvent
import java.util.Locale

class SstpVpnService : VpnService() {
  /**
   * Serves as both the id and the visible name of the notification channel.
   */
  private val notificationChannelId = "OpenSSTPClient"
  /**
   * The single client this service keeps; a successful start replaces it and a disconnect intent
   * clears it.
   */
  private var sstpClient: ControlClient? = null

  override fun onDestroy() {
    sstpClient?.disconnect(null)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Clears the SWITCH preference and sends a local broadcast so that listening screens can
    // refresh; it runs only when configuration fails.
    fun resetSwitchAndNotify() {
      PreferenceManager.getDefaultSharedPreferences(applicationContext)
        .edit()
        .putBoolean("SWITCH", false)
        .apply()

      LocalBroadcastManager.getInstance(applicationContext)
        .sendBroadcast(Intent("com.giamping.sevpn.UPDATE"))
    }

    // A disconnect intent stops the current client and returns without configuring a new one;
    // START_NOT_STICKY keeps the system from recreating the service after killing it.
    if (intent?.action ?: false == VpnAction.ACTION_DISCONNECT.action) {
      sstpClient?.disconnect(null)
      sstpClient = null
      return Service.START_NOT_STICKY
    }

    // prevent starting multiple instance
    sstpClient?.disconnect(null)

    val client = ControlClient(this)
    val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

    // Each failed check leaves only this block and reaches resetSwitchAndNotify below; only the
    // path that passes every check returns START_STICKY.
    run configure@ {
      val host = prefs.getString("HOST", "")!!
      if (host == "") {
        client.reportError("Host is missing")
        return@configure
      }

      val username = prefs.getString("USERNAME", "")!!
      val password = prefs.getString("PASSWORD", "")!!

      // Port, MRU, MTU and prefix are optional: blank or non-numeric text gives null, skips the
      // range check and passes null on. "70000" fails the port check, while an MTU of "1500"
      // passes.
      val port = prefs.getString("PORT", "")?.toIntOrNull()
      if (port != null) {
        if (port !in 0..65535) {
          client.reportError("The given port is out of 0-65535")
          return@configure
        }
      }

      val mru = prefs.getString("MRU", "")?.toIntOrNull()
      if (mru != null) {
        if (mru !in 68..2000) {
          client.reportError("The given MRU is out of 68-2000")
          return@configure
        }
      }

      val mtu = prefs.getString("MTU", "")?.toIntOrNull()
      if (mtu != null) {
        if (mtu !in 68..2000) {
          client.reportError("The given MTU is out of 68-2000")
          return@configure
        }
      }

      val prefix = prefs.getString("PREFIX", "")?.toIntOrNull()
      if (prefix != null) {
        if (prefix !in 0..32) {
          client.reportError("The given address prefix is out of 0-32")
          return@configure
        }
      }

      // The SSL preference is an index, and a null lookup is treated as no valid protocol.
      val ssl = VpnConfig.TLS_VERSIONS[prefs.getInt("SSL", 0)]
      if (ssl == null) {
        client.reportError("No valid SSL protocol was chosen")
        return@configure
      }

      // PAP and MSCHAPv2 default to on, and turning both off rejects the configuration; IPv4
      // (default on) and IPv6 (default off) follow the same rule below.
      val pap = prefs.getBoolean("PAP", true)
      val mschapv2 = prefs.getBoolean("MSCHAPv2", true)
      if (!(pap || mschapv2)) {
        client.reportError("No authentication protocol was accepted")
        return@configure
      }

      val ipv4 = prefs.getBoolean("IPv4", true)
      val ipv6 = prefs.getBoolean("IPv6", false)
      if (!(ipv4 || ipv6)) {
        client.reportError("No network control protocol was accepted")
        return@configure
      }

      val hvIgnored = prefs.getBoolean("HV_IGNORED", false)
      val decryptable = prefs.getBoolean("DECRYPTABLE", false)
      // An empty certificate path becomes null.
      val caFile = prefs.getString("CERTIFICATE", "")!!.ifEmpty { null }

      client.config = ConnectionParams(
        host = host,
        username = username,
        password = password,
        port = port,
        mru = mru,
        mtu = mtu,
        prefix = prefix,
        tlsMinMax = ssl,
        pap = pap,
        mschapv2 = mschapv2,
        ipv4 = ipv4,
        ipv6 = ipv6,
        ignoreHttpReplyVerification = hvIgnored ,
        encryptCookieUsingUserCredentials = decryptable,
        caFile = caFile,
      )

      // Notification channels exist only from API 26, where the builder below needs this channel
      // id.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
          notificationChannelId,
          notificationChannelId,
          NotificationManager.IMPORTANCE_DEFAULT
        )

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
          .createNotificationChannel(channel)
      }

      // The notification action sends the disconnect intent back to onStartCommand.
      val stopPendingIntent = PendingIntent.getService(
        applicationContext,
        0,
        Intent(applicationContext, SstpVpnService::class.java)
          .setAction(VpnAction.ACTION_DISCONNECT.action),
        0
      )

      val notification = NotificationCompat.Builder(applicationContext, notificationChannelId).apply {
        setSmallIcon(R.drawable.applogo)
        // Looks up a drawable named iso followed by the lower-cased FLAG value, so "ab" gives
        // drawable/isoab; the try keeps a failure in setLargeIcon from stopping the notification.
        val flagIcon: Bitmap? = BitmapFactory.decodeResource(resources,
          resources.getIdentifier("drawable/iso${prefs.getString("FLAG","")?.toString()?.lowercase(Locale.getDefault())}",null,packageName))
        try {
          setLargeIcon(flagIcon)

        }catch (_: Exception) {

        }

        // Shows the two DNS servers only when VpnConfig.changeDns is 1.
        if (VpnConfig.changeDns == 1){setContentText("DNS using: "+VpnConfig.dns1+" & "+VpnConfig.dns2)}else{setContentText("VPN connection is encrypted")}

        setContentTitle("Using ${VpnConfig.selectedProtocol}")
        setPriority(NotificationCompat.PRIORITY_DEFAULT)
        addAction(android.R.drawable.ic_media_pause, "DEACTIVATE", stopPendingIntent)

      }.build()

      // Moves the service to the foreground before any connection work starts.
      startForeground(1, notification)

      logEvent(client, "Establish VPN connection", null)

      client.apply {
        connectionCallback = ConnectionCallback(this)
        packetCallback = PacketCallback(this)
        stateCallback = StateCallback(this)
        timerCallback = TimerCallback(this)

        // Both loops start immediately, with the client's handler in their context.
        controlJob = launch(handler) { controlLoop() }
        keepAliveJob = launch(handler) { keepAliveLoop() }

        // LAZY means the relay does not run until something starts or awaits relayJob.
        relayJob = async(handler, CoroutineStart.LAZY) { tunnelRelay() }
      }

      sstpClient = client
      return Service.START_STICKY
    }

    resetSwitchAndNotify()
    return Service.START_NOT_STICKY
  }
}
