/*
 * Callback that swaps the loading spinner and its text for the web view once content is ready.
 */
package com.dramevik.portail_citoyen_android.activities

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.dramevik.portail_citoyen_android.R

internal class LoadContentShowWebView(private val activity: OrchestratorActivity): () -> Unit {
    override fun invoke() {
        if(activity.webViewShouldBeHidden) {
            activity.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
            activity.findViewById<ProgressBar>(R.id.wait_transaction).visibility = View.GONE
            activity.findViewById<TextView>(R.id.text_transaction).visibility = View.GONE
            // Cleared so that later calls do nothing; the swap happens at most once until the flag
            // is set again.
            activity.webViewShouldBeHidden = false
        }
    }

}
