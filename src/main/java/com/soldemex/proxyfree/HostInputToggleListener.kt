/*
 * Switches the custom host inputs between editing and locked. Checking enables the host, port,
 * username and password fields and disables connect. Unchecking locks them, settles the port and
 * writes HOST, PORT, USERNAME, PASSWORD, STRENGTH and FLAG, which ConnectClickListener reads when
 * connecting.
 */
package com.soldemex.proxyfree

import android.content.SharedPreferences
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import java.util.Locale

/** Handles the toggle of the custom host input fields */
class HostInputToggleListener(
    private val hostField: EditText,
    private val portField: EditText,
    private val usernameField: EditText,
    private val passwordField: EditText,
    private val connectButton: Button,
    private val connectionStrengthText: TextView,
    private val editor: SharedPreferences.Editor
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, checkHost: Boolean) {
        if (checkHost) {
            // User opt to manually input custom host
            hostField.isEnabled = true
            portField.isEnabled = true
            usernameField.isEnabled = true
            passwordField.isEnabled = true
            // Connect stays off while editing because the connect path uses the stored HOST, which
            // is written only on uncheck.
            connectButton.isEnabled = false
            hostField.requestFocus()
            // Puts the cursor after the existing host text.
            hostField.setSelection(hostField.text.length)
        } else {
            // Lock the input fields and store the entered host
            connectionStrengthText.text = ""
            // An empty port becomes 443.
            if (portField.text.toString() == "") {
                portField.setText("443")
            }

            hostField.isEnabled = false
            portField.isEnabled = false
            usernameField.isEnabled = false
            passwordField.isEnabled = false
            connectButton.isEnabled = true

            var portInt: Int
            try {
                // Text that is not a valid Int, e.g. "80a" or "99999999999", falls back to 443,
                // which is also shown in the field.
                portInt = portField.text.toString().toInt()
            } catch (e: Exception) {
                portInt = 443
                portField.setText(portInt.toString())
            }
            // The host is lowercased in the default locale, and FLAG "__" is non-empty, so
            // ConnectClickListener keeps it rather than setting "us".
            editor.putString("HOST", hostField.text.toString().lowercase(Locale.getDefault()))
            editor.putString("PORT", portInt.toString())
            editor.putString("USERNAME", usernameField.text.toString())
            editor.putString("PASSWORD", passwordField.text.toString())
            editor.putString("STRENGTH", "Unknown")
            editor.putString("FLAG", "__")
            editor.apply()
        }
    }
}
