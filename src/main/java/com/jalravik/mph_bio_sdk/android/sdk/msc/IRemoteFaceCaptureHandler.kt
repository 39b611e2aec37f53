package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.smartsdk.error.VerificationException
import com.dramevik.smartsdk.video.VideoGenerationInProgressException
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceVideoPassiveListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.RemoteFaceCaptureResultListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.VideoRecordingReadyForGenerationListener
import dramevik.bioserver.metadata.android.common.InvalidInputException
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException

/**
 * Capture handler for remote face verification; on top of a plain capture it offers device
 * identity, a master secret key and video recording hooks.
 */
interface IRemoteFaceCaptureHandler: IBioCaptureHandler {
	/**
	 * Set [FaceCaptureTrackingListener]
	 *
	 * @param listener the listener object
	 */
	fun setFaceTrackingListener(listener: FaceCaptureTrackingListener?)

	/**
	 * Set [RemoteFaceCaptureResultListener]
	 *
	 * @param listener the listener object
	 */
	fun setRemoteFaceCaptureResultListener(listener: RemoteFaceCaptureResultListener?)

	/**
	 * Starts capture with the given device id signature
	 *
	 * @param deviceIdSignature device id signature
	 */
	@Throws(VerificationException::class, VideoGenerationInProgressException::class, MSCException::class)
	fun startCapture(deviceIdSignature: String?)

	/**
	 * Reading this property may throw InvalidInputException or MetaDataCryptoException, so callers
	 * must handle failure as well as a null value.
	 */
	@get:Throws(InvalidInputException::class, MetaDataCryptoException::class)
	val deviceId: ByteArray?

	/**
	 * Set [VideoRecordingReadyForGenerationListener]
	 *
	 * @param listener the listener object
	 */
	fun setVideoRecordingReadyForGenerationListener(listener: VideoRecordingReadyForGenerationListener?)

	/**
	 * Set [FaceVideoPassiveListener]
	 *
	 * @param listener the listener object
	 */
	fun setFaceVideoPassiveListener(listener: FaceVideoPassiveListener?)

	/**
	 * Returns the master secret key.
	 */
	fun getMasterSecretKey(): ByteArray?
}
