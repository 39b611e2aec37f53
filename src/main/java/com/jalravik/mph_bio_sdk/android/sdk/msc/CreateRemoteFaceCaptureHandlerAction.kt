/*
 * Holds a delegate and remote face options so the remote face capture handler is built only on
 * invocation.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.capturesdk.BioSDKDelegate

/**
 * Creates [IRemoteFaceCaptureHandler] instances with the given options.
 */
class CreateRemoteFaceCaptureHandlerAction(
    private val delegate: BioSDKDelegate,
    private val captureOptions: IRemoteFaceCaptureOptions
) : () -> IRemoteFaceCaptureHandler {

    /**
     * Forwards the options unchanged to the delegate.
     */
    override fun invoke(): IRemoteFaceCaptureHandler = delegate.createRemoteFaceCaptureHandler(captureOptions)
}
