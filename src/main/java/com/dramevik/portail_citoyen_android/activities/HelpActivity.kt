/*
 * Shows the help page in a full-screen WebView with JavaScript on and the page scaled to the
 * screen width; the address comes from config_v4.json in the assets.
 */
package com.dramevik.portail_citoyen_android.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber

class HelpActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_help)
        supportActionBar?.hide()

        // A plain WebViewClient keeps followed links inside this WebView instead of opening an
        // outside browser.
        findViewById<WebView>(R.id.help_webView).webViewClient = object : WebViewClient() {}
        val settings = findViewById<WebView>(R.id.help_webView).settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    }

    override fun onStart() {
        super.onStart()
        Timber.d("-> onStart")
        // Built in onStart, so the page reloads each time the screen becomes visible. The help_url
        // value gets the app language appended as the lang query parameter.
        val helpURL = Utils.getFieldFromAssetJSONFile(this,"config_v4.json","help_url")+"?lang=${Utils.getLangue(this)}"
        Timber.d("helpURL : $helpURL")
        findViewById<WebView>(R.id.help_webView).loadUrl(helpURL)
    }
}
