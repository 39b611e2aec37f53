package com.dramevik.portail_citoyen_android.activities

/**
 * Ne fait rien
 */
internal object ValidatePwdNoOp : () -> Unit {
    /**
     * Used where a callback is required but nothing should happen.
     */
    override fun invoke() {}
}
