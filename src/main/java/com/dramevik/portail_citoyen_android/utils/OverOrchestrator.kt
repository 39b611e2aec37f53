/*
 * Subclasses implement the three callbacks and call startOrhestrator. The start runs on an IO
 * coroutine and resolves the transaction id either from the launching intent or from the server.
 * The card SDK then reports back through onStarted, which also refreshes asid from the SDK's
 * session data. The one-argument error callback runs on that IO thread for failures before or
 * during the SDK start. The two-argument one receives failures that the SDK reports.
 */
package com.dramevik.portail_citoyen_android.utils

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.mivero.cardsdkandroid.AuthentSDKFactory
import com.mivero.cardsdkandroid.IDKSDK
import com.mivero.cardsdkandroid.model.IDKResponse
import com.mivero.cardsdkandroid.model.IDKTransaction
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Base activity of the card's web flow: it gets the transaction (asid and state) and starts the
 * card SDK's authentication on it, then hands on to onStartOrchestratorSuccess with the selected
 * authentication factors, or to onStartOrchestratorError. An enrolment (FOR_ENROLLMENT_KEY) starts
 * through the card SDK's enrolment instead, which opens the transaction and the enrolment session
 * that the validation screen works on.
 */
abstract class OverOrchestrator : AppCompatActivity() {
    /**
     * Null until resolved. startOrhestrator sets it from the intent or the server, and it is
     * replaced by the SDK's session asid on success.
     */
    var asid: String? = null
    /**
     * Set only when the server opens the transaction. It stays as it was for QR, push and link
     * starts, since nothing clears it.
     */
    var state: String? = null

    abstract fun onStartOrchestratorSuccess(afs: Array<out String>)

    abstract fun onStartOrchestratorError(e: Throwable, message: String?)

    abstract fun onStartOrchestratorError(e: Throwable)

    /**
     * The asid comes from the QR code, the push or the app link that started an authentication;
     * otherwise the server opens a transaction (for the operation code when one was entered).
     */
    open fun startOrhestrator() {
        Timber.d("startOrhestrator")
        // An enrolment returns here with onStarted handed to the enrolment start, so none of the
        // intent or server lookups below runs.
        if (intent.getBooleanExtra("FOR_ENROLLMENT_KEY", false))
            return IDKSDK.getEnrollInstance().startEnroll(this, ::onStarted)
        // Network calls and JSON parsing run on Dispatchers.IO. Any exception inside, including
        // one from the SDK start call, goes to onStartOrchestratorError(e).
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val qrCode = intent.getStringExtra("QRCODE_CONTENT_EXTRA_KEY")
                val notifAsid = intent.getStringExtra("ASID_NOTIF_EXTRA_KEY")
                val linkData = intent.getStringExtra("data")
                // The QR code wins, then the push asid, then the app link JSON. A push asid that
                // is the literal string "null" counts as absent.
                asid = when {
                    qrCode != null -> IDKTransaction.Builder().fromQRCode(qrCode).build().asid
                    notifAsid != null && notifAsid != "null" -> notifAsid
                    // Link JSON without an asid gives null here, so the server request below runs.
                    linkData != null -> Gson().fromJson(linkData, RespFromServer::class.java).asid
                    else -> null
                }
                if (asid == null) {
                    val operationCode = intent.getStringExtra("operation_code")
                    val response = if (operationCode != null)
                        ReqToServer.getAsidForAuthent(operationCode, applicationContext, contentResolver)
                    else ReqToServer.getAsidForAuthent(applicationContext, contentResolver)
                    // response is a (body, HTTP code) list. Any code other than "200" ends the
                    // start here through the error callback.
                    if (response[1] != "200") throw Exception("oidc/init HTTP code ${response[1]}")
                    val resp = Gson().fromJson(response[0], RespFromServer::class.java)
                    asid = resp.asid
                    state = resp.state
                }
                // this@OverOrchestrator names the activity because plain this is the coroutine
                // scope. If the server reply had no asid, the !! throws NullPointerException,
                // which the catch hands to onStartOrchestratorError.
                AuthentSDKFactory.getAuthentSDK().startAuthent(this@OverOrchestrator, asid!!, ::onStarted)
            } catch (e: Exception) {
                onStartOrchestratorError(e)
            }
        }
    }

    private fun onStarted(result: Result<IDKResponse>) {
        // A null selectedAF becomes an empty array, so subclasses always receive a non-null array.
        result.onSuccess { asid = SessionDatas.instance.asid; onStartOrchestratorSuccess(it.selectedAF ?: arrayOf()) }
        // A Result holds only one outcome, so exactly one of these two branches runs.
        result.onFailure { onStartOrchestratorError(it, it.message) }
    }
}
