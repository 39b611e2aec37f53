/*
 * Defers document capture handler creation: the delegate and options are held now, and the
 * delegate builds the handler only when the action is invoked.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.capturesdk.BioSDKDelegate
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.IDocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions

/**
 * Creates [IDocumentCaptureHandler] instances with the given options.
 */
class CreateDocumentCaptureHandlerAction(private val delegate: BioSDKDelegate,
                                         private val options: IDocumentCaptureOptions
) : () -> IDocumentCaptureHandler {

    /**
     * Every invocation reuses the same stored options.
     */
    override fun invoke(): IDocumentCaptureHandler = delegate.createDocumentCaptureHandler(options)
}
