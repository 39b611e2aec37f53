/*
 * Wraps the backend's enroll, authentication and PUK request endpoints as static helpers that each
 * return a two-element list of response body and HTTP status. Each helper logs its own name with
 * Timber, builds a JSON body with org.json (GET helpers send none), and passes a path, body,
 * method and optional bearer token to sendRequestToServer. That method reads the server domain
 * from the config_v4.json asset, opens an HTTPS connection, sets headers (including a User-Agent
 * from the device name), writes the body for POST or PATCH, then reads the body and status and
 * disconnects. The class keeps no state between calls, and every request opens its own connection.
 * Most helpers log the exception message and rethrow the same exception, but sendValidate wraps it
 * in a new one.
 */
package com.dramevik.portail_citoyen_android.utils

import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import timber.log.Timber

class ReqToServer {
    /**
     * The helpers sit in a companion object so callers use them as ReqToServer.name(...) without
     * an instance. Nothing is cached, so each call rereads the config asset and device settings.
     */
    companion object{

        // Description: methods related to enroll
        fun checkVersion(context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("checkVersion")
            try {
                // A GET request carries no body: sendRequestToServer sets doOutput only for POST
                // or PATCH, so the empty body string here is never written.
                return sendRequestToServer("/macnie/v1/reader/version/android", "", "GET", "", context, contentResolver)
            } catch (exception: Exception) {
                // Only the message is logged, and nothing is logged when it is null. The same
                // exception object is rethrown, so callers still see its original type and stack
                // trace.
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun beginEnroll(context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("beginEnroll")
            try {
                // Same GET pattern as checkVersion, with no token and no body; the caller gets the
                // body and status list unchanged.
                return sendRequestToServer("macnie/v1/reader/create/enrollsession", "","GET", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }
         fun sendPDF417Data(data: String, session_id: String, context: Context, contentResolver: ContentResolver): List<String> {
             Timber.d("sendPDF417Data")
             // The body is a flat object such as {"data":"...","session_id":"s1"}.
             // JSONObject.toString escapes quotes and control characters in the scanned data, so
             // raw barcode text can be embedded.
             val good = JSONObject()
             good.put("data", data)
             good.put("session_id", session_id)
             val send_data = good.toString()
             try {
                 return sendRequestToServer("macnie/v1/reader/store/pdf417", send_data, "POST", "", context, contentResolver)
             } catch (exception: Exception) {
                 exception.message?.let { Timber.e(it) }
                 throw exception
             }
        }

        fun getCryptogramDecipherNFCData(session_id: String, card_id: String, challenge: String, file_id: String,
                                         key_version: String, data_content: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("getCryptogramDecipherNFCData")
            // All six values are sent as JSON strings under snake_case keys, passed through as
            // given with no validation or encoding beyond JSON escaping.
            val bad = JSONObject()
            bad.put("session_id", session_id)
            bad.put("card_id", card_id)
            bad.put("challenge", challenge)
            bad.put("file_id", file_id)
            bad.put("key_version", key_version)
            bad.put("data_content", data_content)
            val send_data = bad.toString()
            try {
                return sendRequestToServer("macnie/v1/reader/store/cryptogram", send_data, "POST", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }
        
        fun sendEnrollRequest(photo: String, password: String, email: String, phoneNumber: String, pushId: String?,
                              language: String, session_id: String, operation_code: String, type: String,
                              killLastRequest: Boolean, resolver: ContentResolver, context: Context): List<String> {
            Timber.d("sendEnrollRequest")
            // ANDROID_ID can be null, so it falls back to an empty string and the DeviceId key is
            // always present in mobile_params.
            val deviceId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""
            // Same lookup as in sendRequestToServer. When both settings are null, deviceName is
            // null and JSONObject.put with a null value leaves DeviceName out of mobile_params.
            val deviceName = Settings.Global.getString(resolver, Settings.Global.DEVICE_NAME) ?: Settings.Secure.getString(resolver, "bluetooth_name")
            val deviceModel = Build.MODEL
            val deviceOSVersion = Build.VERSION.RELEASE

            val send_data = JSONObject()

            send_data.put("session_id", session_id)
            send_data.put("facial_reco_photo", photo)
            send_data.put("password", password)
            send_data.put("email", email)
            send_data.put("phone_number", phoneNumber)

            // Both branches store a JSON boolean, so the body always has "overwrite": true or
            // false, mirroring killLastRequest.
            if(killLastRequest)
                send_data.put("overwrite", true)
            else
                send_data.put("overwrite", false)

            // Device details go in a nested object with capitalised keys, while the enroll fields
            // stay top-level in snake_case. An example is
            // {"session_id":"s1",...,"mobile_params":{"Token":"t","DeviceType":"DT_ANDROID",...}}.
            val mobile_params = JSONObject()

            // pushId is nullable, and a null value makes JSONObject.put leave the Token key out
            // rather than store JSON null.
            mobile_params.put("Token", pushId)
            send_data.put("language", language)
            send_data.put("operation_code", operation_code)
            mobile_params.put("DeviceId", deviceId)
            mobile_params.put("DeviceName", deviceName)
            mobile_params.put("DeviceModel", deviceModel)
            mobile_params.put("DeviceOSVersion", deviceOSVersion)
            mobile_params.put("DeviceType", "DT_ANDROID")

            send_data.put("mobile_params", mobile_params)
            
            val jsonObjectString = send_data.toString()
            try {
                // type is appended as the last path segment with no encoding, e.g. type "x" gives
                // "macnie/v1/reader/enroll/facialrecoreq/x".
                return sendRequestToServer("macnie/v1/reader/enroll/facialrecoreq/"+type, jsonObjectString, "POST", "", context,
                    resolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun checkEnrollRequest(requestNumber: String,
                               context: Context,
                               session_id : String,
                               contentResolver: ContentResolver): List<String> {
            Timber.d("checkEnrollRequest")
            // The status check sends the request number together with the enroll session id, both
            // as strings.
            val bad = JSONObject()
            bad.put("request_number", requestNumber)
            bad.put("session_id", session_id)
            val send_data = bad.toString()

            try {
                return sendRequestToServer("macnie/v1/reader/enroll/status", send_data, "POST", "", context,
                    contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }

        }

        fun sendNFCData(session_id: String, data_content: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("sendNFCData")
            val bad = JSONObject()
            bad.put("session_id", session_id)
            bad.put("data_content", data_content)
            val send_data = bad.toString()

            try {
                // Sent without an access token, like all enroll helpers, so no Authorization
                // header is set.
                return sendRequestToServer("macnie/v1/reader/store/lastresult", send_data, "POST", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        // Description: methods related to authentication
        fun beginAuthent(asid: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("beginAuthent")
            val auth_data = JSONObject()
            auth_data.put("session_id", asid)
            // The session id is wrapped one level deeper than elsewhere, e.g.
            // {"auth_data":{"session_id":"a1"}}.
            val conteneur = JSONObject()
            conteneur.put("auth_data", auth_data)
            val jsonObjectString = conteneur.toString()

            try {
                return sendRequestToServer("macnie/v1/reader/create/authsession", jsonObjectString, "POST", "",context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun validateAuthentByFacial(session_id : String, facial_score: Int, nbEssai: Int,
                                    context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("validateAuthentByFacial")
            val good = JSONObject()
            good.put("session_id", session_id)
            // Score and attempts are Ints, so they go out as JSON numbers, e.g.
            // {"session_id":"s1","score":87,"attempts":2}.
            good.put("score", facial_score)
            good.put("attempts", nbEssai)
            val send_data = good.toString()
            
            try {
                return sendRequestToServer("macnie/v1/reader/store/facialscore", send_data, "POST", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun validateAuthentByMDP(session_id: String, mdp: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("validateAuthentByMDP")
            val good = JSONObject()
            good.put("session_id", session_id)
            // The password text is placed in the body exactly as received.
            good.put("password", mdp)
            val send_data = good.toString()

            try {
                return sendRequestToServer("macnie/v1/reader/store/password", send_data, "POST", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let{ Timber.e(it)}
                throw  exception
            }
        }


        fun authentFailed(session_id: String, error_msg: String, context: Context,  contentResolver: ContentResolver): List<String> {
            Timber.d("authentFailed")
            val good = JSONObject()
            good.put("session_id", session_id)
            good.put("error_msg", error_msg)
            val send_data = good.toString()

            try {
                // The error message is forwarded as a plain string alongside the session id.
                return sendRequestToServer("macnie/v1/reader/auth/failed", send_data, "POST", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun getAsidForAuthent(context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("getAsidForAuthent")
            try {
                // This overload sends no operation code. The overload below adds it as the opCode
                // query parameter.
                return sendRequestToServer("macnie/v2/oidc/init", "", "GET", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun getAsidForAuthent(codeOperation: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("getAsidForAuthent")
            try {
                // The code is inserted into the query string as given, with no URL encoding, so
                // characters such as '&' or spaces change the URL.
                return sendRequestToServer("macnie/v2/oidc/init?opCode=${codeOperation}", "", "GET", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun validateOperationCode(state: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("validateOperationCode")
            try {
                // state becomes a raw path segment, e.g. "abc" gives
                // "macnie/v2/oidc/operation/abc".
                return sendRequestToServer("macnie/v2/oidc/operation/$state", "", "GET", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun getAcessToken(state: String, context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("getAcessToken")
            try {
                // Uses the same state path pattern as validateOperationCode, against the token
                // endpoint.
                return sendRequestToServer("macnie/v2/oidc/token/$state", "", "GET", "", context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        //  Description: methods related to PUK request

        fun createRequestForPUK(language: String, device_type: String, push_id: String?,
                                facial_reco_photo : String?, accessToken: String,
                                killLastRequest: Boolean,  context: Context,
                                contentResolver: ContentResolver): List<String> {
            Timber.d("createRequestForPUK")

            val send_data = JSONObject()

            // Email and phone number are always sent as empty strings in this request.
            send_data.put("email","")
            send_data.put("language", language)
            send_data.put("phone_number", "")
            send_data.put("device_type", device_type)
            // A null push_id leaves the key out. A null facial_reco_photo likewise leaves
            // prerequisite_facial as an empty object {}.
            send_data.put("push_id", push_id)

            if(killLastRequest)
                send_data.put("overwrite", true)
            else
                send_data.put("overwrite", false)

            val prerequisite_facial= JSONObject()
            prerequisite_facial.put("facial_reco_photo",facial_reco_photo)

            send_data.put("prerequisite_facial",prerequisite_facial)

            val jsonObjectString = send_data.toString()

            try {
            // The create, get and done PUK calls pass the access token, which becomes a Bearer
            // Authorization header. checkRequestPUK passes an empty string, so it sends none.
            return sendRequestToServer("macnie/v2/request/puk/create/mobile", jsonObjectString, "POST", accessToken,
                context, contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun getPUKFromServer(request_number: String, accessToken: String,
                            context: Context, contentResolver: ContentResolver): List<String>  {
            Timber.d("getPUKFromServer")
            val send_data = JSONObject()
            send_data.put("request_number", request_number)
            val jsonObjectString = send_data.toString()

            try {
                return sendRequestToServer("macnie/v2/request/puk/get", jsonObjectString, "POST", accessToken, context,
                    contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun checkRequestPUK(request_number: String,  context: Context, contentResolver: ContentResolver): List<String> {
            Timber.d("checkRequestPUK")
            val send_data = JSONObject()
            send_data.put("request_number", request_number)
            val jsonObjectString = send_data.toString()

            try {
                // Unlike the other PUK calls, the status check passes an empty string as the
                // token.
                return sendRequestToServer("macnie/v2/request/puk/check", jsonObjectString, "POST", "", context,
                    contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun deleteRequestPUKInServer(request_number: String, accessToken: String, context: Context,
                                     contentResolver: ContentResolver): List<String> {
            Timber.d("deleteRequestPUKInServer")

            val send_data = JSONObject()
            send_data.put("request_number", request_number)
            val jsonObjectString = send_data.toString()

            try {
                return sendRequestToServer("macnie/v2/request/puk/done", jsonObjectString, "POST", accessToken, context,
                    contentResolver)
            } catch (exception: Exception) {
                exception.message?.let { Timber.e(it) }
                throw exception
            }
        }

        fun sendValidate(request: String, session: String, type: String, context: Context, contentResolver: ContentResolver ): List<String> {
            Timber.d("sendValidate")
            val bad = JSONObject()
            bad.put("request_number", request)
            bad.put("session_id", session)

            val send_data = bad.toString()

            return try {
                sendRequestToServer("macnie/v1/reader/enroll/validate/"+type, send_data, "POST", "", context, contentResolver)
            } catch (exception: Exception) {
                // This helper does not log. It throws a new plain Exception whose message is the
                // original's toString(), e.g. "java.net.SocketTimeoutException: timeout", so
                // callers cannot catch by the original type.
                throw Exception(exception.toString())
            }
        }

        /**
         * The device name as a User-Agent value: single quotes and characters outside printable
         * ASCII are stripped. ReqToCore sends the same value.
         */
        internal fun userAgent(deviceName: String): String =
            deviceName.replace("'", "").replace(Regex("[^\\t\\x20-\\x7E]"), "")

        // Returns [response body (may be null), HTTP status code]
        private fun sendRequestToServer(type: String, jsonObjectString: String, method: String, accessToken: String,
                                        context: Context, contentResolver: ContentResolver): List<String> {

            Timber.d("sendRequestToServer")
            val serverDomain = Utils.getFieldFromAssetJSONFile(context, "config_v4.json", "server_domain")
            val url = URL("$serverDomain/$type")
            Timber.d("url $url")
            // Falls back to the Bluetooth name when the global device name is absent; if both are
            // null no User-Agent value is set from them.
            val userDeviceName =
                android.provider.Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME) ?: android.provider.Settings.Secure.getString(contentResolver, "bluetooth_name")

            (url.openConnection() as HttpsURLConnection).run {
                // The method and headers must be set before the connection is opened, which
                // happens at the output-stream or responseCode access below.
                requestMethod = method
                // The cast to HttpsURLConnection requires an https domain in the config. An http
                // URL yields a connection of another class, and the cast then throws.
                userDeviceName?.let { setRequestProperty("User-Agent", userAgent(it)) }
                if (method != "GET") {
                    // Content-Type is sent only when a body can follow. GET requests here carry
                    // none.
                    setRequestProperty("Content-Type", "application/json; charset=UTF-8;")
                }
                setRequestProperty("Accept", "*/*")
                // An empty token means no Authorization header. The PUK helpers that need one pass
                // a non-empty value.
                if (accessToken != "") {
                    setRequestProperty("Authorization", "Bearer $accessToken")
                }
                doInput = true
                // Only POST or PATCH enable output, so a GET never opens the request stream.
                doOutput = method == "POST" || method == "PATCH"

                if (doOutput) {
                    // OutputStreamWriter uses the platform default charset, which on Android is
                    // UTF-8, matching the declared Content-Type.
                    OutputStreamWriter(outputStream).run {
                        write(jsonObjectString)
                        flush()
                    }
                }

                // Reading responseCode sends the request and blocks until the status arrives. On
                // Android this must run off the main thread, or the platform throws
                // NetworkOnMainThreadException.
                val errorCode = responseCode
                // The error stream is read first because HttpsURLConnection returns it only for
                // failed statuses; on success it is null and the normal input stream is used, so
                // both 2xx and error bodies reach the caller. An error status without a body gives
                // a null response.
                val response = (errorStream ?: if (errorCode < 400) inputStream else null)?.bufferedReader()?.use { it.readText() }

                // The status is logged for every call, whether or not a body was read.
                Timber.d("response : $errorCode")

                // Any status other than 200 is logged here, including other 2xx codes, but nothing
                // else changes and the result is still returned.
                if (errorCode != 200) {
                    Timber.d("HTTPURLCONNECTION_ERROR $errorCode")
                }
                // disconnect runs only after the body has been fully read by use, which also
                // closes the reader.
                disconnect()
                // Index 0 is the body and index 1 the status as decimal text, e.g. ["{...}",
                // "200"], or [null, "500"] when an error status has no body.
                @Suppress("UNCHECKED_CAST")
                return listOf(response, errorCode.toString()) as List<String>
            }
        }
    }
}
