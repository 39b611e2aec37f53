/*
 * Holds a delegate and face options so the face capture handler is built only on invocation.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.capturesdk.BioSDKDelegate

/**
 * Creates [IFaceCaptureHandler] instances with the given options.
 */
class CreateFaceCaptureHandlerAction(
    private val delegate: BioSDKDelegate,
    private val captureOptions: IFaceCaptureOptions
) : () -> IFaceCaptureHandler {

    /**
     * Forwards the options unchanged to the delegate.
     */
    override fun invoke(): IFaceCaptureHandler = delegate.createFaceCaptureHandler(captureOptions)
}
