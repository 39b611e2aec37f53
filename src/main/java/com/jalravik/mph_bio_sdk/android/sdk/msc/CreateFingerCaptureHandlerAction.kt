/*
 * Holds a delegate and finger options so the finger capture handler is built only on invocation.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.capturesdk.BioSDKDelegate

/**
 * Creates [IFingerCaptureHandler] instances with the given options.
 */
class CreateFingerCaptureHandlerAction(
    private val delegate: BioSDKDelegate,
    private val captureOptions: IFingerCaptureOptions
) : () -> IFingerCaptureHandler {

    /**
     * Forwards the options unchanged to the delegate.
     */
    override fun invoke(): IFingerCaptureHandler = delegate.createFingerCaptureHandler(captureOptions)
}
