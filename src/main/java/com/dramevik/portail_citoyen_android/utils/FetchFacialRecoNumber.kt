/*
 * Sends an enrollment request built from the activity's photo, password, mail, phone, push id,
 * language and session id, waits at most 6000 ms (6 s) for it, and stores the reply in respServer
 * as a list where index 0 is the body and index 1 the status code. On "200" it reads a request
 * number from the body, saves it with the session, date and path, then opens the stepper's next
 * screen and closes this one. Every other outcome shows an error popup whose action calls
 * requestFacialReco again with the same operation code.
 */
package com.dramevik.portail_citoyen_android.utils

import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun OverValidationV1.fetchFacialRecoNumber(operationCode: String, respServer: Ref.ObjectRef<List<String?>>){


    val deferredRst: List<String?>? = sessionId?.let { ReqToServer.sendEnrollRequest(photoCorrected, pass, mailadress, tel, pushID,
        langue, it, operationCode, "new", false, contentResolver, applicationContext) }

    // With no session id no request is sent, and the pair (null, "0") goes to the timeout wrapper
    // in place of a reply.
    respServer.element = CoroutinesToServer.tryCatchWithTimeoutCoroutine(deferredRst ?: listOf(null,"0"), 6000L)


        withContext(Dispatchers.IO) {
            // The reply must be non-null and hold at least two entries, since index 1 is forced
            // here and in the logging branches below.
            when (respServer.element!![1]) {
                "200" -> {
                    // Gson returns null for a null body, and the check below covers both that case
                    // and a body that has no request_number.
                    val requestNumber = Gson().fromJson(
                            respServer.element!![0],
                            RequestNumber::class.java
                    )
                    // A null request number queues the popup and stops here, without saving or
                    // navigating.
                    if (requestNumber?.request_number == null) {
                        PopUpBuilder.popUpError(this@fetchFacialRecoNumber, R.string.err_serveur_liveness) {
                            requestFacialReco(operationCode)
                        }.showPopup()
                        return@withContext
                    }

                    // Fixed French locale, so the stored date text does not follow the device
                    // language; its comma (between date and time) is dropped, as the record splits on commas.
                    val myDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.FRANCE).format(
                            Date()
                    ).replace(",", "")
                    // The saved record keeps a fixed field order: request number, session id, date
                    // text, then path type.
                    Utils.spmSetString(
                                            "",
                            "${requestNumber?.request_number},${sessionId},${myDate},${stepper.parcours}",
                            applicationContext
                    )
                    // The next screen receives "comefrom" set to true and the same stepper, so it
                    // can continue the current path; finish() then drops this activity from the
                    // back stack.
                    val intent = stepper.goToNextStep(stepper, applicationContext)
                    intent?.putExtra("comefrom",true)?.putExtra("stepper",stepper)
                    startActivity(intent)
                    finish()

                }

                "0" -> PopUpBuilder.popUpError(this@fetchFacialRecoNumber,R.string.err_0) {
                    requestFacialReco(operationCode)
                }.showPopup()
                "500","400" -> {
                    // Status 400 and status 500 are logged, then handled the same way as any
                    // unknown code.
                    Timber.d(respServer.element!![1])
                    PopUpBuilder.popUpError(this@fetchFacialRecoNumber,R.string.err_serveur_liveness) {
                        requestFacialReco(operationCode)
                    }.showPopup()
                }
                else -> {
                    Timber.d(respServer.element!![1])
                    PopUpBuilder.popUpError(this@fetchFacialRecoNumber,R.string.err_serveur_liveness) {
                        requestFacialReco(operationCode)
                    }.showPopup()}
            }

        }
    }
