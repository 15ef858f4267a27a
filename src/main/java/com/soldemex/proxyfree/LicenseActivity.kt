/*
 * Displays the license page by loading a remote HTML page into a WebView with JavaScript enabled.
 * It has no back or toolbar handling of its own.
 */
package com.soldemex.proxyfree

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class LicenseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        val webView =findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true

        webView.loadUrl("https://app-host.example/repository/oss_licenses.html")

    }
}
