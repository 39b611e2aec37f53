/*
 * Holds the license fields and answers validity by handing itself and the context to
 * LicenseManager.validateLicense.
 */
package com.dramevik.capture.document.api

import android.content.Context
import java.util.Date

/**
 * Concrete implementation of the [License] interface.
 */
class DocumentSDKLicense(
    override val id: String,
    override val features: List<String>,
    override val expirationDate: Date,
    override val version: String
) : License {
    override fun isValid(context: Context): Boolean {
        return LicenseManager.validateLicense(context = context, license = this)
    }
}
