/*
 * Implements the enrollment side of the SDK: each network method launches a coroutine, sends one
 * request through the shared request manager, parses the JSON reply and reports the outcome
 * through the caller's completion handler. startEnroll opens a session by saving the server's BSID
 * and ASID in the SessionDatas singleton, then hands the ASID to the authentication SDK, whose
 * flow getFlow and executeFlow expose. Several later calls build their URL from the saved BSID and
 * return the saved ASID, so they depend on startEnroll having succeeded first. Transport failures
 * become IDMobileException code -400, unparsable JSON mostly -401, and non-OK server statuses a
 * code derived from the status.
 */
package com.mivero.cardsdkandroid

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import com.mivero.cardsdkandroid.exceptions.ExceptionCode
import com.mivero.cardsdkandroid.exceptions.IDKJSONException
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.managers.RequestManagerFactory
import com.mivero.cardsdkandroid.managers.SharedPreferenceManager
import com.mivero.cardsdkandroid.model.AFsResult
import com.mivero.cardsdkandroid.model.IDKClufData
import com.mivero.cardsdkandroid.model.IDKPasswordPolicy
import com.mivero.cardsdkandroid.model.IDKResponse
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import com.mivero.cardsdkandroid.utils.IDKFlow
import com.mivero.cardsdkandroid.utils.NetworkResponseType
import com.mivero.cardsdkandroid.utils.OTPType
import com.mivero.cardsdkandroid.utils.RequestMethod
import com.mivero.cardsdkandroid.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class EnrollSDKImpl : EnrollSDK {

    /**
     * Every request coroutine is a child of this job, so cancelling it would cancel all requests
     * still in flight.
     */
    private val parentJob = Job()
    /**
     * No dispatcher is given, so launched coroutines run on Dispatchers.Default.
     */
    private val coroutineScope = CoroutineScope(parentJob)
    /**
     * Created once per instance; startEnroll passes it the session ASID, and the flow methods
     * delegate to it.
     */
    internal val authSDK : AuthentSDK = AuthentSDKFactory.getAuthentSDK()

    init {
        Timber.tag("EnrollSDKImpl")
    }

    /**
     * Starts a new enrollment session and, on success, chains straight into authentication; the
     * handler is only called here on failure.
     */
    override fun startEnroll(context: Context, completionHandler: (Result<IDKResponse>) -> Unit) {

        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.POST,
                "/api/authentication/afm/mobile/initenroll",
                mapOf()
            ) {
                it.onSuccess { response ->
                    Timber.d(response)
                    try {
                        // Any parse failure from here down lands in the JSONException catch and
                        // reports -401.
                        val jsonResponse: JSONObject = JSONObject(response)

                        // Both keys are read with getString, which throws when a key is missing; a
                        // reply holding only BSID still overwrites bsid before the ASID read
                        // fails, leaving SessionDatas half updated.
                        SessionDatas.instance.bsid = jsonResponse.getString("BSID")
                        SessionDatas.instance.asid = jsonResponse.getString("ASID")

                        // The completion handler is handed on, so the success result comes from
                        // the authentication SDK rather than from this class.
                        authSDK.startAuthent(context, SessionDatas.instance.asid, completionHandler)

                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }

    override fun getFlow(): IDKFlow = authSDK.getFlow()


    /**
     * Pure delegation; the flow state lives in authSDK, which startEnroll initialised with the
     * session ASID.
     */
    override fun executeFlow(activity: ComponentActivity?, data: Map<String, String>, completionHandler: (Result<IDKResponse>) -> Unit) {
        authSDK.executeFlow(activity, data, completionHandler)
    }


    /**
     * Fetches the user's authentication factors for the current BSID session.
     */
    override fun getUserAfs(completionHandler: (Result<IDKResponse>) -> Unit) {
        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.GET,
                "/api/authentication/afm/" + SessionDatas.instance.bsid + "/user/afs",
                null
            ) {
                it.onSuccess { response ->
                    try {
                        // AFsResult parses the raw reply string itself; its JSONException is
                        // reported as -401.
                        val afsResult = AFsResult(response)
                        // The result carries the session ASID with both numeric fields zero; the
                        // factors ride on userAFs.
                        val idkResponse = IDKResponse(SessionDatas.instance.asid, 0 , 0)
                        idkResponse.userAFs = afsResult
                        completionHandler(Result.success(idkResponse))
                    } catch (e : JSONException){
                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                    }

                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }

    /**
     * Asks the server to activate an identifier of the given type with dest as its value, which
     * triggers an OTP; lang goes in the query string.
     */
    override fun sendOTP(type: OTPType, dest: String, lang: String, completionHandler: (Result<IDKResponse>) -> Unit) {
        Timber.d("---> sendOTP")
        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.POST,
                "/api/authentication/afm/" + SessionDatas.instance.bsid + "/user/ids/modify?lang=" + lang,
                mapOf("ConcernedId" to type.value, "Action" to "Activate", "Value" to dest)
            ) {
                it.onSuccess { response ->
                    Timber.d("response : $response")
                    try {
                        val jsonResponse: JSONObject = JSONObject(response)
                        val statusResponse = jsonResponse.getString("Result")
                        // Only a Result equal to S_OK's value counts as success.
                        if (statusResponse == NetworkResponseType.S_OK.value) {
                            completionHandler(Result.success(IDKResponse(SessionDatas.instance.asid, 0, 0)))
                        } else {
                            val msg = "The server return $statusResponse"
                            // Any other status is matched against enum constant names; find yields
                            // null when no name matches, and that nullable value is what
                            // ExceptionCode.getCode receives.
                            completionHandler(Result.failure(IDMobileException(msg, ExceptionCode.getCode(NetworkResponseType.values().find { it.name == statusResponse }))))
                        }
                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }

    /**
     * Verifies an OTP; EMAIL selects the email path segment and every other type selects sms, with
     * the OTP itself as the last path segment and an empty body.
     */
    override fun validateOTP(type: OTPType, otp: String, completionHandler: (Result<IDKResponse>) -> Unit) {
        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.POST,
                "/api/authentication/afm/" + SessionDatas.instance.bsid + "/idotp/verify/" + (if (type == OTPType.EMAIL) "email" else "sms") + "/" + otp,
                HashMap()
            ) {
                it.onSuccess { response ->
                    Timber.d("response : $response")
                    try {
                        val jsonResponse: JSONObject = JSONObject(response)
                        val statusResponse = jsonResponse.getString("Result")
                        if (statusResponse == NetworkResponseType.S_OK.value) {
                            completionHandler(Result.success(IDKResponse(SessionDatas.instance.asid, 0, 0)))
                        } else if (statusResponse == NetworkResponseType.E_OTP_WRONG_OTP.value) {
                            completionHandler(Result.failure(IDMobileException("The server return $statusResponse", -501)))
                        } else {
                            val msg = "The server return $statusResponse"
                            completionHandler(Result.failure(IDMobileException(msg, ExceptionCode.getCode(NetworkResponseType.values().find { it.name == statusResponse }))))
                        }
                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }


    /**
     * Registers the device's push token with the session; the body is the device data map plus the
     * token.
     */
    override fun enrollNotif(activity: Activity, token: String, completionHandler: (Result<IDKResponse>) -> Unit) {
        Timber.d("---> enrollNotif")
        coroutineScope.launch {

            // The map is written to on the next line, so Utils must return a mutable map.
            val mapOfDeviceDatas = Utils.getMapOfDeviceDatas(activity)
            mapOfDeviceDatas["Token"] = token

            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.POST,
                "/api/authentication/afm/" + SessionDatas.instance.bsid + "/push/fcm/token",
                mapOfDeviceDatas
            ) {
                it.onSuccess { response ->
                    try {
                        val jsonResponse: JSONObject = JSONObject(response)
                        // optString returns an empty string instead of throwing, so a reply
                        // without Result goes to the message branch rather than the JSON catch.
                        val statusResponse = jsonResponse.optString("Result")
                        if (statusResponse.isNotEmpty()){
                            if (statusResponse == NetworkResponseType.S_OK.value) {
                                val mobileId = jsonResponse.optString("MobileId")
                                mobileId.let {
                                    val sharedPrefs = SharedPreferenceManager.getInstance(activity)
                                    // Stored under the same key unEnrollNotif removes.
                                    sharedPrefs.putString("Mobile_Id", it)
                                }
                                completionHandler(Result.success(IDKResponse(SessionDatas.instance.asid, 0, 0)))
                            } else if (statusResponse == NetworkResponseType.E_MOBILE_POLICY_MAXENROLLEDREACHED.value){
                                completionHandler(Result.failure(IDMobileException("The server return $statusResponse", -510)))
                            } else {
                                val msg = "The server return $statusResponse"
                                completionHandler(Result.failure(IDMobileException(msg, ExceptionCode.getCode(NetworkResponseType.values().find { it.name == statusResponse }))))
                            }
                        } else {
                            val message = jsonResponse.optString("message")
                            // This failure carries no explicit code, only the server's message
                            // text.
                            completionHandler(Result.failure(IDMobileException("The server return $message")))
                        }
                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }

    /**
     * Purely local: removes the saved mobile id, makes no server call and completes synchronously
     * with an empty ASID.
     */
    override fun unEnrollNotif(context: Context, completionHandler: (Result<IDKResponse>) -> Unit) {
        SharedPreferenceManager.getInstance(context).removeValue("Mobile_Id")
        completionHandler(Result.success(IDKResponse("",0,0)))
    }


    /**
     * Fetches the terms and conditions for a language; this call does not use the session BSID.
     */
    override fun getTermsAndConditions(lang: String, completionHandler: (Result<IDKResponse>) -> Unit) {

        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.GET,
                "/api/authentication/afm/cluf?lang=$lang",
                null
            ) {
                it.onSuccess { response ->
                    Timber.d("response : $response")
                    try {
                        val jsonResponse: JSONObject = JSONObject(response)
                        val statusResponse = jsonResponse.getString("Result")
                        if (statusResponse == NetworkResponseType.S_OK.value) {
                            // getJSONObject throws when Cluf is absent, which the outer catch
                            // reports without a code.
                            val clufJsonObject = jsonResponse.getJSONObject("Cluf")

                            try {
                                val clufData = IDKClufData(clufJsonObject)
                                val idkResponse = IDKResponse("",0,0)
                                idkResponse.clufData = clufData
                                completionHandler(Result.success(idkResponse))
                            } catch (e : IDKJSONException){
                                completionHandler(Result.failure(e))
                            }
                        } else {
                            val msg = "The server return $statusResponse"
                            completionHandler(Result.failure(IDMobileException(msg, ExceptionCode.getCode(NetworkResponseType.values().find { it.name == statusResponse }))))
                        }
                    } catch (e: JSONException) {
                        // Unlike most methods, JSON errors here carry the parser's message and no
                        // -401 code.
                        val msg = "An Error occured ${e.localizedMessage}"
                        completionHandler(Result.failure(IDMobileException(msg)))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }

    /**
     * Fetches the password policy from a fixed path; no session data is needed, and the returned
     * ASID is empty.
     */
    override fun getPasswordPolicy(completionHandler: (Result<IDKResponse>) -> Unit) {
        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.GET,
                "/api/authentication/afm/pwd/policy/pfcp",
                null
            ) {
                it.onSuccess { response ->
                    try {
                        // IDKPasswordPolicy parses the raw reply; a JSONException becomes a
                        // failure carrying its message and no code.
                        val idkPasswordPolicy = IDKPasswordPolicy(response)
                        val idkResponse = IDKResponse("",0,0)
                        idkResponse.pwdPolicy = idkPasswordPolicy
                        completionHandler(Result.success(idkResponse))
                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("An Error occured ${e.localizedMessage}")))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }

    /**
     * Associates a password with the current BSID session, sending it in the body under Pwd.
     */
    override fun setPassword(pwd: String, completionHandler: (Result<IDKResponse>) -> Unit) {
        coroutineScope.launch {
            RequestManagerFactory.getRequestManager().performActionWithRequest(
                RequestMethod.POST,
                "/api/authentication/afm/pwd/" + SessionDatas.instance.bsid + "/association/perform",
                hashMapOf("Pwd" to pwd)
            ) {
                it.onSuccess { response ->
                    try {
                        val jsonResponse: JSONObject = JSONObject(response)
                        val statusResponse = jsonResponse.getString("Result")
                        // Success returns an empty IDKResponse; every other status goes through
                        // the same name-based code mapping as sendOTP.
                        if (statusResponse == NetworkResponseType.S_OK.value) {
                            val idkResponse = IDKResponse("", 0, 0)
                            completionHandler(Result.success(idkResponse))
                        } else {
                            val msg = "The server return $statusResponse"
                            completionHandler(Result.failure(IDMobileException(msg, ExceptionCode.getCode(
                                NetworkResponseType.values().find { it.name == statusResponse }))))
                        }
                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("An Error occured ${e.localizedMessage}")))
                    }
                }
                it.onFailure {
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }
            }
        }
    }
}
