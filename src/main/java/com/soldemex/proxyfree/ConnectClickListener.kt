/*
 * Toggles a VPN connection from one button and uses the button's label as the connection state. On
 * connect, with host and port filled in, it checks the app filter setup, locks both checkboxes,
 * takes the host from the stored HOST preference, gets VPN permission, sends the connect action to
 * the activity, and then resolves the host in the background to show its address. On disconnect it
 * asks for confirmation, sends the disconnect action, adds a record at the front of the HISTORY
 * preference and opens HistoryActivity. It reads the HOST, PORT, FLAG, STRENGTH, USERNAME and
 * PASSWORD preferences and writes FLAG and HISTORY.
 */
package com.soldemex.proxyfree

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.adapter.VpnAction
import app.adapter.VpnConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals
import java.net.Inet4Address
import java.text.SimpleDateFormat
import java.util.Date

class ConnectClickListener(
    private val activity: DashboardActivity,
    private val connectButton: Button,
    private val hostField: EditText,
    private val portField: EditText,
    private val prefs: SharedPreferences,
    private val editor: SharedPreferences.Editor,
    private val editCheckbox: CheckBox,
    private val dnsCheckbox: CheckBox,
    private val currentIpText: TextView,
    private val connectionStrengthText: TextView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // "CONNECT" means idle and any other label counts as connected, so changing the label text
        // changes which branch runs.
        if (connectButton.text == "CONNECT") {
            // If either field is empty, the user is sent to pick a server instead of connecting,
            // and REORDER_TO_FRONT reuses an open ServersActivity.
            if (hostField.text.toString() == "" || portField.text.toString() == "") {
                val intent = Intent(activity, ServersActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                activity.startActivity(intent)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            } else {
                // A missing FLAG defaults to "us", so the history record written on disconnect
                // gets a non-empty flag field.
                if (prefs.getString("FLAG", "").toString() == "") {
                    editor.putString("FLAG", "us")
                    editor.apply()
                }

                // Mode 0 with an empty app list shows the notice and returns before any button,
                // checkbox or VPN state changes.
                if (VpnConfig.appList == "" && VpnConfig.mode == 0) {
                    val alert = AlertDialog.Builder(activity)
                    alert.setMessage("The application list is empty, you are using App Filter mode, meaning you need to ON/OFF app that only wants to use VPN gateway. You can switch to Full VPN mode if you don't want to manually specify (tap on menu on top-right).")
                    alert.setCancelable(false)
                    alert.setPositiveButton("Close") { p0, _ ->
                        p0.cancel()
                    }
                    val dialog = alert.create()
                    dialog.setTitle("Notice")
                    dialog.show()
                    // justificationMode exists only from API 26, and the message view is found
                    // only after show().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dialog.findViewById<TextView>(android.R.id.message)?.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                    }
                    val pbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    pbutton.setTextColor(activity.resources.getColor(R.color.colorAccent))
                    return
                }

                // This is set to 1 on a connect attempt and back to 0 in the disconnect
                // confirmation.
                activity.vpnPermissionState = 1
                // Disabled at once to block repeated taps; it is enabled again by the 3000 ms
                // handler below or when the lookup fails.
                connectButton.isEnabled = false
                connectButton.text = "DISCONNECT"
                connectButton.setBackgroundColor(activity.resources.getColor(R.color.colorAccent))
                editCheckbox.isEnabled = false
                dnsCheckbox.isEnabled = false
                // The host comes from the stored preference, not from hostField, so edits count
                // only after HostInputToggleListener saves them.
                VpnConfig.hostname = prefs.getString("HOST", "").toString()

                // prepare returns null when permission is already granted, and onActivityResult is
                // then called directly with request code 0 and RESULT_OK, so both paths reach the
                // same handler.
                val intent = VpnService.prepare(activity.applicationContext)
                if (intent != null) {
                    activity.startActivityForResult(intent, 0)
                } else {
                    activity.onActivityResult(0, Activity.RESULT_OK, null)
                }
                
                // Sent right away, without waiting for the result of the permission screen.
                activity.sendVpnAction(VpnAction.ACTION_CONNECT)

                // The name lookup is network work and runs on IO, and every view update switches
                // back to Main.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val ip = Inet4Address.getByName(VpnConfig.hostname)
                        withContext(Dispatchers.Main) {
                                currentIpText.text = ip.hostAddress
                                connectionStrengthText.text = prefs.getString("STRENGTH", "").toString()
                            }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                                currentIpText.text = ""
                                connectionStrengthText.text = ""
                                connectButton.text = "CONNECT"
                                connectButton.setBackgroundColor(activity.resources.getColor(R.color.colorPrimary))
                                activity.sendVpnAction(VpnAction.ACTION_DISCONNECT)
                                editCheckbox.isEnabled = true
                                dnsCheckbox.isEnabled = true
                                connectButton.isEnabled = true
                            }
                    }
                }

                // After 3 seconds the button is enabled whatever the lookup result, so a
                // disconnect becomes possible.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                        connectButton.isEnabled = true
                    }, 3000)
            }
        } else {
            // Not cancelable, so only Agree or Cancel closes it.
            val alert = AlertDialog.Builder(activity)
            alert.setMessage("Do you want to disconnect VPN?")
            alert.setCancelable(false)
            alert.setPositiveButton("\u2192 Agree") { _, _ ->
                activity.vpnPermissionState = 0
                currentIpText.text = ""
                connectionStrengthText.text = ""
                connectButton.text = "CONNECT"
                connectButton.setBackgroundColor(activity.resources.getColor(R.color.colorPrimary))
                activity.sendVpnAction(VpnAction.ACTION_DISCONNECT)
                editCheckbox.isEnabled = true
                dnsCheckbox.isEnabled = true
                // Day, short month name, year and 24-hour time, in the default locale.
                val formatter = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
                val currentDate = formatter.format(Date())
                val history = prefs.getString("HISTORY", "").toString()
                // A PORT of "443" is left out and any other port is appended, e.g. hostname "h"
                // with PORT "8080" gives "h:8080".
                val portCustom = if (prefs.getString("PORT", "").toString() != "443") ":" + prefs.getString("PORT", "").toString() else ""
                // New entry first: fields separated by \u2193, entries by \u2022
                editor.putString("HISTORY",
                    prefs.getString("FLAG", "") +
                            "\u2193" +
                            VpnConfig.hostname +
                            portCustom +
                            "\u2193" +
                            prefs.getString("STRENGTH", "") +
                            "\u2193" +
                            currentDate +
                            "\u2193" +
                            prefs.getString("USERNAME", "") +
                            "\u2193" +
                            prefs.getString("PASSWORD", "") +
                            "\u2022" +
                            history
                )
                editor.apply()
                // Opens HistoryActivity with no extras once the new record is saved.
                AnkoInternals.internalStartActivity(activity, HistoryActivity::class.java, emptyArray())
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            alert.setNegativeButton("Cancel") { p0, _ ->
                p0.cancel()
            }
            val dialog = alert.create()
            dialog.setTitle("Confirm")
            dialog.show()
            // The button exists only after show(), so its colour is set here.
            val pbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            pbutton.setTextColor(activity.resources.getColor(R.color.colorAccent))
        }
    }
}
