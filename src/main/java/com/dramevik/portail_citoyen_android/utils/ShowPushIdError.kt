package com.dramevik.portail_citoyen_android.utils

import com.dramevik.portail_citoyen_android.R

/**
 * Prend en paramètre une instance de la classe OverPDFNFC
 * Sert à afficher une pop-up en erreur qui permet de relancer la lecture de la carte
 */
internal class ShowPushIdError(private val pdfnfc : OverPDFNFC): () -> Unit {

    /**
     * The error pop-up's action is RetryReadCard, so closing it with that action restarts the card
     * read.
     */
    override fun invoke() {
        PopUpBuilder.popUpError(
            pdfnfc,
            R.string.error_msg,
            null,
            RetryReadCard(pdfnfc)
        ).showPopup()
    }

}
