/*
 * Watches the URLs a WebView is about to load and turns paths that match the configured complete,
 * cancel or error paths into callbacks instead of loading them. Every finished page clears the
 * back history and then triggers onPageLoaded. SSL errors are logged by kind and reported through
 * onErrror with the failing URL.
 */
package com.dramevik.portail_citoyen_android.utils

import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import timber.log.Timber

class IdPlugWebViewClient(
    private val completePath: String,
    private val errorPath: String,
    private val cancelPath: String,
    var onSuccess: () -> Unit,
    var onErrror: (errorMessage: String?) -> Unit,
    var onPageLoaded: () -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        val uri = Uri.parse(url)

        Timber.d("Loading URL : $url")

        // A URL without a path skips all checks and loads normally.
        when (val urlPath = uri.path){
            is String -> {
                // The complete path may appear anywhere in the path and is tested first; for
                // example, with completePath "/done", "/auth/done" succeeds even if it also begins
                // with cancelPath.
                if (urlPath.contains(completePath)) {
                    // SUCCESS
                    Timber.i("CompletePath Found")
                    Timber.d("completePath : $completePath")
                    Timber.d("uri.path : $urlPath")
                    onSuccess()

                    return true
                }

                // Cancel and error paths must be prefixes and share one callback, which receives
                // the errorMessage query parameter, or null when it is missing.
                if (urlPath.startsWith(cancelPath) || urlPath.startsWith(errorPath)) {
                    // ERROR
                    Timber.d("ca va aller dans le on Cancel")
                    onErrror(uri.getQueryParameter("errorMessage"))
                    return true
                }

                Timber.d("uri.path : $urlPath")
            }
        }

        return false
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        Timber.d("---> onPageFinished")
        // clear the WebView's back/forward history
        view.clearHistory()
        onPageLoaded()

    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        when (val primaryError: Int = error.primaryError){
            SslError.SSL_NOTYETVALID -> {
                Timber.d("The certificate is not yet valid.")
            }
            SslError.SSL_EXPIRED -> {
                Timber.d("SslError : The certificate has expired.")
            }
            SslError.SSL_IDMISMATCH -> {
                Timber.d("The certificate Hostname mismatch.")
            }
            SslError.SSL_UNTRUSTED -> {
                Timber.d("SslError : The certificate authority is not trusted.")
            } else -> {
                Timber.d("SslError : There is an error.")
            }

        }

        onErrror("SSL Error on : ${error.url}")
    }

}
