package com.soldemex.proxyfree

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import app.adapter.VpnAction
import app.adapter.VpnConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.net.URL

class LoadingActivity : AppCompatActivity() {

    public override fun onBackPressed() {
        finishAffinity()
        System.exit(-1)
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        applicationContext.startService(Intent(applicationContext, SstpVpnService::class.java).setAction(VpnAction.ACTION_DISCONNECT.action))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        val context: Context = this
        context.toast("Fetching serverlist...")
        GlobalScope.launch(Dispatchers.IO) {
            var body = ""
            var body1 = ""
            try {
                // LISTSERVER points the two lists at another address (the list server stand-in here)
                val lists = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .getString("LISTSERVER", "https://vpnlists.example/repository/")
                val url = URL(lists + "vpngate")
                val charset = Charsets.UTF_8
                val readBytes = url.readBytes()
                var bodyString = String(readBytes, charset)
                body = bodyString
                bodyString = URL(lists + "vpndns").readBytes().toString(charset = Charsets.UTF_8)
                body1 = bodyString
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { context.toast("Network connection is not stable!") }
                return@launch
            }

            val p0 = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val p1 = p0.edit()
            if (p0.getString("ENABLEFULLVPN", "").toString() == "") {
                p1.putString("APPLIST", "fullvpn")
                p1.putString("ENABLEFULLVPN", "1")
                VpnConfig.mode = 1
            }
            p1.putString("VPNGATE", body)
            p1.putString("DNSLIST", body1)
            if (p0.getString("SETUPDNS1", "").toString() == "" &&
                    p0.getString("SETUPDNS2", "").toString() == "") {
                VpnConfig.setDns1("8.8.8.8")
                VpnConfig.setDns2("8.8.4.4")
                p1.putString("SETUPDNS1", "8.8.8.8")
                p1.putString("SETUPDNS2", "8.8.4.4")
            } else {
                VpnConfig.setDns1(p0.getString("SETUPDNS1", "").toString())
                VpnConfig.setDns2(p0.getString("SETUPDNS2", "").toString())
            }
            p1.apply()
            delay(3000)
            withContext(Dispatchers.Main) {
                startActivity<DashboardActivity>()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }
}
