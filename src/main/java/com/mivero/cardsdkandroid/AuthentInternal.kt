/*
 * Runs a card-based authentication session against a server. startAuthent fetches the transaction
 * for an ASID, picks a factor suite and starts the transaction; after that, the flow state moves
 * forward through AFChecker as CAN, MRZ or PIN steps complete. State lives in two mutable fields,
 * currentFlow and selectedAF, and in the shared SessionDatas singleton, which startAuthent clears
 * and then fills with the ASID. executeFlow and the updateFlow methods rely on startAuthent having
 * set selectedAF first, because each next step is computed from that suite and the current flow.
 */
package com.mivero.cardsdkandroid

import android.content.Context
import androidx.activity.ComponentActivity
import com.mivero.cardsdkandroid.config.Configuration
import com.mivero.cardsdkandroid.exceptions.IDKAuthentException
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.managers.RequestManagerFactory
import com.mivero.cardsdkandroid.managers.SharedPreferenceManager
import com.mivero.cardsdkandroid.model.IDKResponse
import com.mivero.cardsdkandroid.model.SCCCaptureOptions
import com.mivero.cardsdkandroid.model.SCCConfig
import com.mivero.cardsdkandroid.model.internal.AFChecker
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import com.mivero.cardsdkandroid.model.internal.TransactionData
import com.mivero.cardsdkandroid.utils.IDKFlow
import com.mivero.cardsdkandroid.utils.RequestMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import timber.log.Timber

/**
 * Internal class to implement the logic of the Authent SDK
 */
open class AuthentInternal: AuthentSDK {

    /**
     * Current step of the authentication flow; transitions go through AFChecker, except setFlow,
     * which assigns it directly.
     */
    protected var currentFlow: IDKFlow = IDKFlow.START_AUTHENT
    /**
     * Factor suite chosen for this transaction; stays empty until startAuthent receives a status-0
     * transaction with at least one suite.
     */
    protected var selectedAF: Array<String> = emptyArray()

    /**
     * Resets the flow and the session data before any network call, so values from an earlier
     * session are not carried into the new ASID.
     */
    override fun startAuthent(context: Context, asid: String, completionHandler: (Result<IDKResponse>) -> Unit) {
        currentFlow = IDKFlow.START_AUTHENT
        SessionDatas.instance.datas.clear()
        SessionDatas.instance.asid = asid

        // Both requests run on the IO dispatcher in GlobalScope, so completionHandler is invoked
        // off the main thread and is not tied to any caller lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            val requestManager = RequestManagerFactory.getRequestManager()
            requestManager.performActionWithRequest(RequestMethod.GET, "/api/authenticator/external/transactions/${asid}",null) {
                if (it.isSuccess) {
                    val result = it.getOrThrow()
                    try {
                        val data = TransactionData(result)
                        // Only status 0 with a non-empty suite list continues; status 0 with no
                        // suites, or any other status, ends with a failure.
                        if (data.status == 0 && data.aFSuiteConfigs.isEmpty()) {
                            completionHandler(Result.failure(IDMobileException("The server returned no factor suite")))
                        } else if (data.status == 0) {
                            // Takes the first configured suite by default; an empty aFSuiteConfigs
                            // ends the flow with an error before reaching this point.
                            selectedAF = data.aFSuiteConfigs[0]
                            // Body of the start request; a non-empty server-provided
                            // selectedAFSuite replaces the first suite both in this map and in
                            // selectedAF.
                            val map = hashMapOf<String, Any>(
                                "Location" to "",
                                "SessionID" to data.sessionId,
                                "UserID" to "",
                                "AuthMethod" to "PhysicalCardOnPC",
                                "SelectedAFSuite" to data.aFSuiteConfigs[0],
                                "MobileId" to SharedPreferenceManager.getInstance(context).getString("Mobile_Id", "")
                            )
                            if(data.selectedAFSuite.isNotEmpty() ){
                                map["SelectedAFSuite"] = data.selectedAFSuite
                                selectedAF = data.selectedAFSuite
                            }
                            requestManager.performActionWithRequest(RequestMethod.PUT, "/api/authenticator/transaction/start", map) { response ->
                                if(response.isSuccess){
                                    val resp = response.getOrThrow()
                                    try {
                                        val idkResponse = IDKResponse(resp)
                                        idkResponse.selectedAF = selectedAF
                                        Timber.d(resp)
                                        // The next step is computed from the suite that was
                                        // actually sent, and only after the start response has
                                        // parsed.
                                        this@AuthentInternal.currentFlow = AFChecker.checkNextStep(selectedAF, currentFlow)
                                        completionHandler(Result.success(idkResponse))
                                    } catch (e: JSONException) {
                                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                                    }
                                }
                                // A failed Result carries an exception, so this branch and the
                                // success branch never both run; any failure is reported as a
                                // network error with code -400, whatever its cause.
                                if(response.exceptionOrNull() != null){
                                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                                }
                            }
                        } else {
                            completionHandler(Result.failure(IDMobileException("The server return status: ${data.status}")))
                        }
                    } catch (e: JSONException) {
                        completionHandler(Result.failure(IDMobileException("JSON Error", -401)))
                    }
                }
                if(it.exceptionOrNull() != null){
                    completionHandler(Result.failure(IDMobileException("Network Error", -400)))
                }

            }
        }
    }


    override fun getFlow(): IDKFlow {
        return currentFlow
    }

    override fun setFlow(toFlow: IDKFlow) {
        currentFlow = toFlow
    }

    /**
     * Merges the values into the session store, and advances the flow only when a CAN, MRZ or
     * "PIN" key is present.
     */
    private fun updateData(data: Map<String, String>) {
        SessionDatas.instance.datas.putAll(data)
        if (data.containsKey(AuthentSDK.CAN_REQUESTED) || data.containsKey(AuthentSDK.MRZ_REQUESTED) || data.containsKey("PIN")) {
            currentFlow = AFChecker.checkNextStep(selectedAF, currentFlow)
        }
    }

    /**
     * Only the NEED_CAN_OR_MRZ step consumes data here. For example, with data {"CAN" to "123456"}
     * in that step, the CAN is stored, the flow advances, and an IDKResponse holding the session
     * ASID and two zeros is returned. In NEED_PIN_OR_FINGERPRINT the call fails, since the PIN is
     * collected through KeyboardActivity instead.
     */
    override fun executeFlow(activity: ComponentActivity?, data: Map<String, String>, completionHandler: (Result<IDKResponse>) -> Unit) {
        when (currentFlow) {
            IDKFlow.NEED_CAN_OR_MRZ -> {
                Timber.d("NEED_CAN_OR_MRZ")
                // Either key is enough; the whole map is stored, including any other keys it
                // holds.
                if (data.containsKey(AuthentSDK.CAN_REQUESTED) || data.containsKey(AuthentSDK.MRZ_REQUESTED)) {
                    SessionDatas.instance.datas.putAll(data)
                    this.currentFlow = AFChecker.checkNextStep(selectedAF, currentFlow)
                    completionHandler(Result.success(IDKResponse(SessionDatas.instance.asid, 0,0)))
                } else {
                    completionHandler(Result.failure(IDKAuthentException("No CAN or MRZ in datas")))
                }
            }
            IDKFlow.NEED_PIN_OR_FINGERPRINT -> {
                completionHandler(Result.failure(IDKAuthentException("You need to start the KeyboardActivity")))
            }
            IDKFlow.NEED_CLUF -> {
            }
            else -> {
                    Timber.d("else")
                }
            }
        }

    /**
     * Sends the flow back to AFChecker's PIN step after a rejected PIN, whatever the current step
     * is.
     */
    fun updateFlowWithBadPIN() {
        currentFlow = AFChecker.needPin()
    }

    /**
     * Sends the flow back to the CAN-or-MRZ step after a rejected CAN, whatever the current step
     * is.
     */
    fun updateFlowWithBadCAN() {
        currentFlow = AFChecker.needCanOrMRZ()
    }

    /**
     * Advances one step within the selected suite; updateFlowAfterReadingCard computes the same
     * transition.
     */
    fun updateFLowAfterPin() {
        currentFlow = AFChecker.checkNextStep(selectedAF, currentFlow)
    }

    fun updateFlowAfterReadingCard() {
        currentFlow = AFChecker.checkNextStep(selectedAF, currentFlow)
    }

    /**
     * The login URL joins the configured host with the current session ASID, so this should be
     * called after startAuthent has set the ASID; the capture options are fixed.
     */
    override fun getSccConfig(): SCCConfig {
        val captureOptions = SCCCaptureOptions(
            "", "", "", "VERY_HIGH",
            3000L, 30L,500L)
        return SCCConfig(Configuration.instance.host + "/login/scclogin?ASID=${SessionDatas.instance.asid}",
            "/login/scccomplete",
            "/login/sccabort",
            "/login/abort",
            captureOptions
        )
    }

}
