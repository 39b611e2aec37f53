/*
 * Wraps HTTPS messaging and card operations behind one object whose shared instance sits in the
 * companion's mutable INSTANCE field. sendMessage joins the configured host with a path and sends
 * JSON with the given method. It returns the response lines, each ending in a newline, or an empty
 * string if any exception occurs. The card methods only log and then delegate to the CardStatus
 * singleton.
 */
package com.mivero.cardsdkandroid.nativeInterfaces

import com.mivero.cardsdkandroid.card.CardStatus
import com.mivero.cardsdkandroid.config.Configuration
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import timber.log.Timber

class AndroidEnv {

    external fun setEnv()

    private fun log(message: String) {
        Timber.d(message)
    }

    fun sendMessage(_szURL: String, _szPath: String, _szMessage: String, _szHeaders: String?, method: String?): String {
        log("Sending message => $_szURL")

        // The host is prefixed to _szPath with no separator added, so the two must join into a
        // valid URL as they stand.
        val isTest = Configuration.Factory.instance.host
        log("sendMessage: ${isTest}${_szPath} message:$_szMessage")
        // Stays empty if connecting, writing or reading fails, since the catch below swallows the
        // exception.
        var result = ""
        try {
            // create httpClient
            val url: URL = URL(isTest + _szPath)
            // The cast throws for a non-https URL; that is caught below and yields an empty
            // result.
            val urlConnection: HttpsURLConnection = url.openConnection() as HttpsURLConnection
            urlConnection.requestMethod = method
            urlConnection.setRequestProperty("Content-Type", "application/json")
            // doOutput must be set before the output stream is opened; no body is written when
            // method is GET.
            if (method != "GET") {
                urlConnection.doOutput = true

                val os: OutputStreamWriter = OutputStreamWriter(urlConnection.outputStream)
                os.write(_szMessage)
                os.flush()
            }

            // use closes the reader even when reading throws.
            result =
                BufferedReader(InputStreamReader(urlConnection.inputStream, Charsets.UTF_8)).use { br ->
                    val response = StringBuilder()
                    var responseLine: String?
                    while (br.readLine().also { responseLine = it } != null) {
                        response.append(responseLine + "\n")
                    }
                    response.toString()
                }
            log("result: $result")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "Error: %s", e.message)
        }
        return result
    }

    fun connectToCard(_reconnect: Boolean): String {
        return CardStatus.instance.connectToCard(_reconnect)
    }

    fun disconnectFromCard(): Long {
        return CardStatus.instance.disconnectFromCard()
    }

    fun transmitAPDU(_apdu: String): String {
        return CardStatus.instance.transmitAPDU(_apdu)
    }

    fun updateReadStatus(_status: Int) {
        log("updateReadStatus: $_status")
        CardStatus.instance.updateStatus(_status)
    }

    fun cardReadEnd(_cardData: String) {
        log("cardReadEnd: $_cardData")
        CardStatus.instance.onFinish(_cardData)
    }

    companion object Factory {
        /**
         * Being a var, assigning it changes what instance returns from then on.
         */
        var INSTANCE: AndroidEnv = AndroidEnv()

        val instance: AndroidEnv
            get() = INSTANCE
    }
}
