package com.dramevik.portail_citoyen_android.utils

/**
 * Prend en paramètre une instance de la classe OverPDFNFC
 * Sert à rapeller la fonction createPushId()
 */
internal class RetryCreatePushId(private val pdfnfc : OverPDFNFC): () -> Unit {

    /**
     * Passed where a no-argument callback is expected, so a retry can re-run createPushID.
     */
    override fun invoke() {
        pdfnfc.createPushID()
    }

}
