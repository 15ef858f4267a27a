package com.soldemex.proxyfree

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class LicenseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        val options =findViewById<WebView>(R.id.webView)
        val webSettings = options.settings

        webSettings.javaScriptEnabled = true

        options.loadUrl("https://app-host.example/repository/oss_licenses.html")

    }
}
