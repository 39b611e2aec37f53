package com.dramevik.portail_citoyen_android.utils

/**
 * Prend en paramètre une instance de la classe OverPDFNFC
 * Sert à rapeller la fonction retryReadCard()
 */
internal class RetryReadCard(private val pdfnfc : OverPDFNFC): () -> Unit{


    /**
     * Lets a pop-up button re-run retryReadCard without holding a lambda.
     */
    override fun invoke() {
        pdfnfc.retryReadCard()
    }

}
