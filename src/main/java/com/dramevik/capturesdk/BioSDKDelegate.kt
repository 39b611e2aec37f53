/*
 * Builds the SDK's face, finger, document and matcher handlers. The finger, document and matcher
 * factories check the licence through validator before building anything, so a licence that is not
 * valid throws InvalidLicenseException and no handler is made. The finger and document handlers
 * come from the service locator's factory, and the matcher is built here with the attributes'
 * context. The face and remote face handlers come from CreateBioCaptureHandlerAction, which is
 * given this delegate and the options.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.CoroutinesAsyncEngine
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.BioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherSettings
import com.jalravik.mph_bio_sdk.android.sdk.msc.CreateBioCaptureHandlerAction
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IRemoteFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IRemoteFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.IDocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions

/**
 * Makes the SDK's handlers for BioSdk: each behind the licence check, on the calling thread; the
 * asynchronous factories run them on [engine].
 */
class BioSDKDelegate(val attributes: ClassAttributes, serviceLocator: ServiceLocator) {
    /**
     * The shared coroutine engine object; it is the same for every delegate.
     */
    internal val engine = CoroutinesAsyncEngine
    val validator = serviceLocator.validator
    val factory = serviceLocator.factory

    fun createFaceCaptureHandler(options: IFaceCaptureOptions): IFaceCaptureHandler =
        CreateBioCaptureHandlerAction(this, options)() as IFaceCaptureHandler

    fun createRemoteFaceCaptureHandler(options: IRemoteFaceCaptureOptions): IRemoteFaceCaptureHandler =
        CreateBioCaptureHandlerAction(this, options)() as IRemoteFaceCaptureHandler

    fun createFingerCaptureHandler(options: IFingerCaptureOptions): IFingerCaptureHandler {
        // Checked first, so an invalid licence stops the call before the factory runs.
        validator.validate()
        return factory.createFingerCaptureHandler(options)
    }

    fun createDocumentCaptureHandler(options: IDocumentCaptureOptions): IDocumentCaptureHandler {
        validator.validate()
        return factory.createDocumentCaptureHandler(options)
    }

    fun createBioMatcherHandler(settings: IBioMatcherSettings): IBioMatcherHandler {
        validator.validate()
        // Built on the context from the attributes, not the one the service locator holds.
        return BioMatcherHandler(attributes.context, settings)
    }
}
