package com.dramevik.portail_citoyen_android.activities

import android.nfc.NfcAdapter
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.UserInfo
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Result goes into response.element as [body or null, status code]; "0" means no usable reply or
 * no session.
 */
internal suspend fun sendPdf417Data(response: Ref.ObjectRef<List<String?>>, activity: PDF417NFCActivity, dataCorrected: String) {
    val sessionId = activity.sessionId
    response.element = if (sessionId != null) {
        // A server that can't be reached gives no list, which the wrapper turns into code "0".
        val request = try { ReqToServer.sendPDF417Data(dataCorrected ,sessionId, activity.applicationContext,activity.contentResolver) } catch (e: IOException) { null }
        CoroutinesToServer.tryCatchWithTimeoutCoroutine(request, 6000L) ?: listOf(null, "0")
    } else listOf(null, "0")

    withContext(Dispatchers.IO) {
        // Index 1 always exists: either the wrapper's list or the two-element fallback.
        when (response.element[1]) { // la réponse contient (nullable) le corps de la réponse et le code retour ("200", "400" ...)
            "200" -> {
                val responseFromServer = Gson().fromJson(response.element[0], RespFromServer::class.java)
                //on decoupe la cmd
                activity.nextCmd = try { activity.whatCmd(responseFromServer?.command.toString()) }
                catch (e: Exception) {
                    activity.affichageViews(OverPDFNFC.EtapeLecture.ECHEC_PDF, activity.progresPdf,activity.getString(R.string.read_error))
                    PopUpBuilder.popUpErrorWithoutRetry(activity, R.string.error_msg, null).showPopup()
                    null
                }
                // A null or unparsable data field yields a null userInfo.
                activity.userInfo = Gson().fromJson(responseFromServer?.data, UserInfo::class.java)
                if (activity.userInfo == null) {
                    activity.affichageViews(OverPDFNFC.EtapeLecture.ECHEC_PDF, activity.progresPdf, activity.getString(R.string.read_error))
                    // The retry restarts this activity with the same stepper and session id, so
                    // the session is kept.
                    //on relance l'activitée depuis le debut, en gardant le stepper et le sessionID (pdf417NFCActivity)
                    PopUpBuilder.popUpError(activity, R.string.err_serveur_liveness, null, Pdf417RestartAction(activity)).showPopup()
                    return@withContext
                }

                // If the cnie is missing, this stores the text "null", since toString is called on
                // a null value.
                activity.pid = activity.userInfo?.cnie.toString()
                // Integer division: 3 files gives 33, so per-file steps add up to 99, not 100.
                // Throws if number_of_file is missing, and on zero.
                activity.numberOfFiles = 100 / responseFromServer!!.number_of_file!!
                activity.affichageResultatPDF()
                // NFC reading starts only after a successful PDF417 reply; NDEF checks are skipped
                // and only NFC-A tags are polled, with this activity as the callback.
                activity.nfcAdapter?.enableReaderMode(activity, activity, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null)
            }
            // erreur cote serveur
            "400" -> {
                activity.affichageViews(OverPDFNFC.EtapeLecture.ECHEC_PDF, activity.progresPdf, activity.getString(R.string.read_error400))
            }
            // 0 => pas de reponse exploitable du serveur
            "0" -> {
                activity.affichageViews(OverPDFNFC.EtapeLecture.ECHEC_PDF, activity.progresPdf, activity.getString(R.string.error_desc))
            }
            else -> {
                // Any other code, such as "500", is logged and shown as a generic read error.
                Timber.d("error " + response.element[1])
                activity.affichageViews(OverPDFNFC.EtapeLecture.ECHEC_PDF, activity.progresPdf, activity.getString(R.string.read_error))
            }
        }
    }
}
