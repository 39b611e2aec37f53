/*
 * Sends HTTPS requests to a server whose domain comes from the config_v4.json asset. Each public
 * function builds an optional JSON body and passes it to sendRequestToCore, which returns a
 * three-element list: the response text, the status code as text, and the matching Set-Cookie
 * header or an empty string. The cookie from one call can be passed as the cookie argument of
 * setOrValidateValueInBasket or getOperationCode. All calls do blocking network I/O on the calling
 * thread.
 */
package com.dramevik.portail_citoyen_android.utils

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings

import java.io.OutputStreamWriter
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import org.json.JSONObject

import timber.log.Timber

class ReqToCore {

    companion object {

        fun initBasket(userPID : String, langue: String,context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("initBasket")
            val jsonObject = JSONObject()
            jsonObject.put("UserPID",userPID)

            val jsonString :String = jsonObject.toString()
            try {
                // No cookie is sent here, so this call can only receive a session cookie, never
                // reuse one.
                return sendRequestToCore(jsonString, "POST","", langue, "macnie/v1/reader/basket/init",context,contentResolver)
            }
            catch (ex: Exception){
                // Rethrows as a plain Exception whose message is the original toString, so callers
                // lose the original type and stack trace.
                throw Exception(ex.toString())
            }

        }

        fun getPFCP(langue: String, context: Context, contentResolver: ContentResolver):List<String> {
            Timber.d("getPFCP")
            try {
                return sendRequestToCore("", "GET","", langue, "macnie/v1/reader/basket/pfcp",context,contentResolver)
            }
            catch (ex: Exception){
                throw Exception(ex.toString())
            }
        }

        /**
         * The url is a path relative to the configured domain, not a full address.
         */
        fun setOrValidateValueInBasket(value: String, cookie: String, langue: String, url: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("setOrValidateValueInBasket")
            val jsonObject = JSONObject()
            jsonObject.put("value",value)

            val jsonString :String = jsonObject.toString()
            try {
                return sendRequestToCore(jsonString, "POST",cookie, langue, url,context,contentResolver)
            }
            catch (ex: Exception){
                throw Exception(ex.toString())
            }

        }

        fun getOperationCode(cookie: String, langue: String, url: String,context: Context, contentResolver: ContentResolver):List<String> {
            Timber.d("getOperationCode")
            try {
                return sendRequestToCore("", "GET",cookie, langue, url,context,contentResolver)
            }
            catch (ex: Exception){
                throw Exception(ex.toString())
            }
        }

        private fun sendRequestToCore(jsonData:String,method:String, cookie: String, langue: String, url: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("sendRequestToCore")

            val domain = Utils.getFieldFromAssetJSONFile(context,"config_v4.json","server_domain")
            val realUrl = URL("$domain/$url")
            Timber.d("url $realUrl")

            // Falls back to the Bluetooth name when the global device name is unset; if both are
            // null no User-Agent value is set from them.
            val userDeviceName : String? = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME) ?:
                Settings.Secure.getString(contentResolver, "bluetooth_name")

            // The cast throws ClassCastException if the configured domain uses http instead of
            // https.
            val con: HttpsURLConnection = realUrl.openConnection() as HttpsURLConnection
            con.requestMethod = method
            // Add in request header
            if (method != "GET")
                con.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8;"
                )
            con.setRequestProperty("lang", langue)
            con.setRequestProperty("Accept", "*/*")
            userDeviceName?.let { con.setRequestProperty("User-Agent", ReqToServer.userAgent(it)) }

            if (cookie != "")
                con.setRequestProperty("Cookie", cookie)

            con.doInput = true
            // Only POST and PATCH write the body, which is why the GET callers pass an empty
            // jsonData.
            con.doOutput = (method == "POST" || method == "PATCH")

            if (con.doOutput) {
                OutputStreamWriter(con.outputStream).run {
                    write(jsonData)
                    flush()
                }
            }
            // Reading responseCode sends the request and blocks until the status line arrives.
            val responseCode = con.responseCode
            val errStream = con.errorStream ?: if (responseCode < 400) con.inputStream else null
            // On a non-2xx reply errorStream holds the body, otherwise it is null and the normal
            // stream is read, so the text returned is the error body or the success body; an error
            // status without a body gives an empty text.
            val stringResponse = errStream?.bufferedReader()?.use { it.readText() } ?: ""
            Timber.d("response $stringResponse : $responseCode")
            var stringCookie =""
            // Only an exact 200 is searched for a cookie, so a 201 or 204 reply returns an empty
            // cookie.
            if (responseCode != 200) {
                Timber.d("HTTPURLCONNECTION_ERROR $responseCode")
            }else{
                if (con.getHeaderField("Set-Cookie") != null) {
                    Timber.d("Set-Cookie received")
                    val headerFields = con.headerFields
                    var cookiesHeader: List<String>? = headerFields["Set-Cookie"]
                    // Matches text such as "session=abc-123;", and the whole header line is kept,
                    // attributes like Path included, not just the matched part.
                    val regex = Regex("session=[-0-9a-zA-Z^;]+;")
                    cookiesHeader?.let {
                        // If more than one Set-Cookie header matches, the last one wins.
                        for (i in cookiesHeader.indices) {
                            if (regex.containsMatchIn(cookiesHeader[i])) {
                                stringCookie = cookiesHeader[i].toString()

                            }
                        }
                    }
                }
            }

            Timber.d(listOf(stringResponse, responseCode.toString()).toString())
            con.disconnect()
            // Callers index this list by position: 0 is the body, 1 the status code and 2 the
            // cookie.
            return listOf(stringResponse, responseCode.toString(),stringCookie)
        }
    }
}
