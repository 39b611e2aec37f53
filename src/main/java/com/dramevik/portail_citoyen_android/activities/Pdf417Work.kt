/*
 * Each exchange creates a Ref.ObjectRef, lets the sending function fill it, and returns its
 * element once that function has returned. Only loadServerResponse replaces an unfilled holder
 * with [null, "0"]. The cancellation report runs only when a session id exists.
 */
package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.ReqToServer
import kotlin.jvm.internal.Ref

/**
 * The server exchanges of the card reading screen, each a (body, HTTP code) list: the enrolment
 * session opened, the scanned PDF417 data sent, the chip's data sent, and a failed authentication
 * reported.
 */
internal suspend fun PDF417NFCActivity.loadServerResponse(): List<String?> =
    Ref.ObjectRef<List<String?>>().also { beginEnrollment(it, this) }.element ?: listOf(null, "0")

/**
 * No [null, "0"] fallback is applied here, unlike loadServerResponse.
 */
internal suspend fun loadScannedData(activity: PDF417NFCActivity, dataCorrected: String): List<String?> =
    Ref.ObjectRef<List<String?>>().also { sendPdf417Data(it, activity, dataCorrected) }.element

/**
 * Builds no holder of its own; the result is whatever sendNfcDataAndWait returns.
 */
internal suspend fun PDF417NFCActivity.loadTagResponse(): List<String?> = sendNfcDataAndWait()

/**
 * Does nothing and returns null when sessionId is null. Otherwise it reports, for that session,
 * that the PDF417 or NFC reading was cancelled.
 */
internal fun PDF417NFCActivity.authentFailedCoroutine() = sessionId?.let {
    ReqToServer.authentFailed(it, "Annulation pendant lecture PDF417 ou NFC", applicationContext, contentResolver)
}
