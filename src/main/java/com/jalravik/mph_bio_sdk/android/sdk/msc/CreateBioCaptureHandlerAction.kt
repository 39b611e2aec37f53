/*
 * Chooses which capture handler to build from the runtime type of the capture options, copying
 * them into the matching concrete options class before passing them to the delegate.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.capturesdk.BioSDKDelegate
import com.dramevik.capturesdk.ParameterException
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.RemoteFaceCaptureOptions

/**
 * Creates the capture handler matching the type of the given capture options.
 */
internal class CreateBioCaptureHandlerAction(
	private val delegate: BioSDKDelegate,
	private val captureOptions: ICaptureOptions
): () -> IBioCaptureHandler {

	/**
	 * Branches are tested in order, so options implementing both face interfaces get a local face
	 * handler; any unmatched type throws ParameterException.
	 */
	override fun invoke(): IBioCaptureHandler = when (captureOptions) {
		is IFaceCaptureOptions -> {
			delegate.validator.validate()
			delegate.factory.createFaceCaptureHandler(FaceCaptureOptions(captureOptions))
		}
		is IRemoteFaceCaptureOptions -> {
			delegate.validator.validate()
			delegate.factory.createRemoteFaceCaptureHandler(RemoteFaceCaptureOptions(captureOptions))
		}
		is IFingerCaptureOptions -> {
			// Unlike the two face branches, finger handlers are created without calling the
			// validator first.
			delegate.createFingerCaptureHandler(FingerCaptureOptions(captureOptions))
		}
		else -> throw ParameterException("unsupported capture options")
	}
}
