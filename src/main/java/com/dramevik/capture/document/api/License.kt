package com.dramevik.capture.document.api

import android.content.Context
import java.util.Date

/**
 * Interface to retrieve the information contained in a license.
 */
interface License {

    /**
     * @property id the id of the license
     */
    val id: String

    /**
     * @property features the list of features allowed by the license.
     */
    val features: List<String>

    /**
     * @property expirationDate the expiration date of the license.
     */
    val expirationDate: Date

    /**
     * @property version the L-KMS version of this license.
     */
    val version: String

    /**
     * Check if the license is valid.
     */
    fun isValid(context: Context): Boolean
}
