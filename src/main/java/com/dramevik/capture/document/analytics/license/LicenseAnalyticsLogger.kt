/*
 * Builds one LICENSE event for each validation and hands it to AnalyticsLogger, called through its
 * type name, so no logger instance is held here.
 */
package com.dramevik.capture.document.analytics.license

import android.content.Context
import com.dramevik.capture.document.analytics.AnalyticsLogger
import com.dramevik.capture.document.analytics.event.Event
import com.dramevik.capture.document.analytics.event.EventType
import com.dramevik.capture.document.analytics.event.LicenseValidationStatus
import com.dramevik.capture.document.api.DocumentSDKLicense

/** Logs the outcome of a licence validation as an analytics event. */
internal class LicenseAnalyticsLogger(private val context: Context) {
    /**
     * A null licence still logs an event, with a null licenseId; the status goes in as its
     * constant name and app as the context's package name.
     */
    fun reportLicenseValidation(license: DocumentSDKLicense?, status: LicenseValidationStatus) {
        AnalyticsLogger.logEvent(
            Event(
                EventType.LICENSE,
                mapOf("status" to status.name, "licenseId" to license?.id, "app" to context.packageName)
            )
        )
    }
}
