/*
 * Builds the licence check and the handler factory once, from the same context, when the locator
 * is created. BioSDKDelegate calls validate before it asks the factory for a handler; the factory
 * itself checks nothing.
 */
package com.dramevik.capturesdk

import android.content.Context
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.license.LicenseStatus
import com.jalravik.mph_bio_sdk.android.sdk.licence.LicenseManager
import com.jalravik.mph_bio_sdk.android.sdk.msc.FaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.FingerCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.RemoteFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.RemoteFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.DocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions

/** What the SDK's delegate needs for a context: the licence check and the handlers' factory. */
class ServiceLocator(val context: Context) {
    val validator = LicenseValidator(context)
    val factory = HandlerFactory(context)

    /** Checks that the app holds an active licence, before any handler is made. */
    class LicenseValidator(private val context: Context) {
        @Throws(InvalidLicenseException::class)
        fun validate() {
            // A failure to read the licence and a status other than ACTIVE both end in the same
            // InvalidLicenseException.
            val status = try {
                LicenseManager.getInstance().retrieveLicense(context).status
            } catch (e: LkmsException) {
                throw InvalidLicenseException()
            }
            if (status != LicenseStatus.ACTIVE) {
                throw InvalidLicenseException()
            }
        }
    }

    /** Makes the capture handlers. */
    class HandlerFactory(private val context: Context) {
        /**
         * Each call builds a new handler with the stored context.
         */
        fun createFaceCaptureHandler(options: FaceCaptureOptions) = FaceCaptureHandler(context, options)

        fun createRemoteFaceCaptureHandler(options: RemoteFaceCaptureOptions) = RemoteFaceCaptureHandler(context, options)

        /**
         * The finger and document methods accept the option interfaces, while the face methods
         * need the concrete option classes.
         */
        fun createFingerCaptureHandler(options: IFingerCaptureOptions) = FingerCaptureHandler(context, options)

        fun createDocumentCaptureHandler(options: IDocumentCaptureOptions) = DocumentCaptureHandler(context, options)
    }
}
