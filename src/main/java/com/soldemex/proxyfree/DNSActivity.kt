package com.soldemex.proxyfree

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapter.VpnConfig
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

class DNSActivity : AppCompatActivity() {

    /**
     * Brings an existing DashboardActivity to the front, or starts one, without finishing this
     * activity, so this screen stays in the task beneath it.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dns)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.ic_launcher_background))
        supportActionBar?.let {
            it.title = "DNS Changer Configuration"
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // VpnService.prepare returns a consent Intent when this app is not yet the approved VPN,
        // and null when it already is. In the null case onActivityResult is called directly with
        // RESULT_OK, so both paths reach the same callback with request code 0.
        var vpnIntent = VpnService.prepare(applicationContext)
        if (vpnIntent != null) {
            startActivityForResult(vpnIntent, 0)
        } else {
            onActivityResult(0, Activity.RESULT_OK, null)
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val btnList = findViewById<Button>(R.id.buttonList)
        val dns1 = findViewById<EditText>(R.id.editTextDNS1)
        val dns2 = findViewById<EditText>(R.id.editTextDNS2)
        val customCheckbox = findViewById<CheckBox>(R.id.checkBoxCustom)

        with(prefs.edit()) {

            // Defaults apply only when both keys are empty. If just one is saved, the other field
            // shows "" and VpnConfig receives "".
            if(prefs.getString("SETUPDNS1","")=="" && prefs.getString("SETUPDNS2","")==""){
                VpnConfig.setDns1("8.8.8.8")
                VpnConfig.setDns2("8.8.4.4")

                dns1.setText("8.8.8.8")
                dns2.setText("8.8.4.4")

                putString("SETUPDNS1", "8.8.8.8")
                putString("SETUPDNS2", "8.8.4.4")
                apply()

            }
            else{
                VpnConfig.setDns1(prefs.getString("SETUPDNS1", "").toString())
                VpnConfig.setDns2(prefs.getString("SETUPDNS2", "").toString())

                dns1.setText(prefs.getString("SETUPDNS1", "").toString())
                dns2.setText(prefs.getString("SETUPDNS2", "").toString())
            }

            // The listener captures the editor opened by with, so every uncheck writes through
            // that same Editor and applies it.
            customCheckbox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                    // Checking unlocks both fields and puts the caret at the end of the first
                    // address.
                    if (isChecked) {
                        dns1.isEnabled = true
                        dns2.isEnabled = true
                        dns1.requestFocus()
                        dns1.setSelection(dns1.text.length)
                    }
                    else {
                        if(dns1.text.toString()=="" || dns2.text.toString()==""){
                            dns1.setText(prefs.getString("SETUPDNS1", "").toString())
                            dns2.setText(prefs.getString("SETUPDNS2", "").toString())
                        }

                        VpnConfig.setDns1(dns1.text.toString())
                        VpnConfig.setDns2(dns2.text.toString())

                        dns1.isEnabled = false
                        dns2.isEnabled = false

                        // Saves the values VpnConfig now holds, so the preferences and VpnConfig
                        // stay equal after each uncheck.
                        putString("SETUPDNS1", VpnConfig.dns1)
                        putString("SETUPDNS2", VpnConfig.dns2)
                        apply()

                        toast("You have set up DNS:\n→" + VpnConfig.dns1 +"\n→" + VpnConfig.dns2)
                    }
                }
            })
        }
        btnList.setOnClickListener {
            AnkoInternals.internalStartActivity(this, ListActivity::class.java, arrayOf())
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
    /**
     * The toolbar up arrow takes the same route back to DashboardActivity.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
