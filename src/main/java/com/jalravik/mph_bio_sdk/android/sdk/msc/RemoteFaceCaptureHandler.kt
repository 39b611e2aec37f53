/*
 * Runs a face capture whose device identity and results are protected by server metadata crypto,
 * wrapping a FaceCaptureHandler. The constructor turns the remote options into FaceCaptureOptions
 * and builds a MetaDataVerifier from the server certificates. Only after that does it create the
 * inner handler. getDeviceId and getMasterSecretKey give the caller encrypted values, and
 * startCapture with a signature checks that signature against the device id before capture begins.
 * The result listener adapter encrypts each captured image's metadata before passing it on, while
 * most other calls forward straight to the inner handler.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import android.content.Context
import android.os.Bundle

import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.DeviceIdentifier
import com.dramevik.capturesdk.MetaDataVerifier
import com.dramevik.capturesdk.Base64Decoder
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.dramevik.smartsdk.capture.results.EncryptedMetadata
import com.dramevik.smartsdk.error.VerificationException
import com.dramevik.smartsdk.video.VideoGenerationInProgressException
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureHandlerStatus
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureCR2DListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureFeedbackListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceVideoPassiveListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.RemoteFaceCaptureResultListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.VideoRecordingReadyForGenerationListener

import dramevik.bioserver.metadata.android.common.InvalidInputException
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException

/**
 * Remote face capture handler.
 *
 * @constructor
 * Instantiate remote face capture handler.
 *
 * @param context The context.
 * @param options Remote face capture options @see [IRemoteFaceCaptureOptions]
 */
class RemoteFaceCaptureHandler(context: Context, private val options: IRemoteFaceCaptureOptions) :
    IRemoteFaceCaptureHandler {

    private val TAG = RemoteFaceCaptureHandler::class.toString()

    /**
     * Source of the id and label used both when encrypting the device id in getDeviceId and when
     * checking the signature in startCapture(deviceIdSignature), so both calls refer to the same
     * device.
     */
    private val deviceId: DeviceIdentifier = DeviceIdentifier(context)
    /**
     * Built from the server certificates in init; it encrypts the device id, holds the encrypted
     * master secret and encrypts capture metadata in the result listener.
     */
    private val metaDataCrypto: MetaDataVerifier
    /**
     * Inner handler that performs the capture; the listeners and capture controls set on this
     * class are passed on to it.
     */
    private val handler: FaceCaptureHandler

    init {
        // HIGH liveness builds the options from the CR2D configuration; any other level is passed
        // to the constructor as the liveness value itself.
        val faceCaptureOptions = if (options.liveness == FaceLiveness.HIGH) {
            FaceCaptureOptions(options.cr2dConfiguration)
        } else {
            FaceCaptureOptions(options.liveness)
        }

        // Copies the remaining remote settings onto the new options before they are handed to the
        // FaceCaptureHandler at the end of init.
        faceCaptureOptions.camera = options.camera
        faceCaptureOptions.captureTimeout = options.captureTimeout
        faceCaptureOptions.setFaceLivenessSecurityLevel(options.faceLivenessSecurityLevel)
        faceCaptureOptions.setVideoRecordingOptions(options.videoRecordingOptions)
        faceCaptureOptions.seed = options.seed
        faceCaptureOptions.setDebugDataSettings(options.debugSettings)
        faceCaptureOptions.setOverlay(options.overlay)
        faceCaptureOptions.setTorch(options.torch)
        faceCaptureOptions.setMaxCapturesBeforeDelay(-1)

        // Either exception from building the verifier becomes an MSC_ERR_PARAMETERS exception, so
        // bad certificates make construction throw before the inner handler exists.
        metaDataCrypto = try {
            MetaDataVerifier(options.serverCertificates, Base64Decoder())
        } catch (e: InvalidInputException) {
            throw (CaptureUtils.toException(BioCaptureHandlerError.MSC_ERR_PARAMETERS))
        } catch (e: MetaDataCryptoException) {
            throw (CaptureUtils.toException(BioCaptureHandlerError.MSC_ERR_PARAMETERS))
        }

        handler = FaceCaptureHandler(context, faceCaptureOptions, true)
    }

    @Throws(InvalidInputException::class, MetaDataCryptoException::class)
    override fun getDeviceId(): ByteArray {
        // Encrypts the bytes of the device id under its label; the declared exceptions reach the
        // caller unchanged.
        return metaDataCrypto.cryptoImpl.getEncryptedMetaData(
            deviceId.id.toByteArray(),
            deviceId.label
        )
    }

    override fun getMasterSecretKey(): ByteArray {
        // Returns a new copy, so changes the caller makes to it do not reach the array the
        // verifier holds.
        return metaDataCrypto.encryptedMasterSecret.copyOf()
    }

    @Throws(VerificationException::class, VideoGenerationInProgressException::class, MSCException::class)
    override fun startCapture(deviceIdSignature: String) {
        // A failed check throws VerificationException, so the inner capture is never started; the
        // signature must match deviceId.id under its label.
        metaDataCrypto.verifySignature(deviceId.id, deviceIdSignature, deviceId.label)
        handler.startCapture()
    }

    @Throws(MSCException::class)
    override fun destroy() {
        handler.destroy()
    }

    @Throws(MSCException::class)
    override fun forceCapture() {
        handler.forceCapture()
    }

    override fun getCaptureOptions(): ICaptureOptions {
        // Returns the remote options as given, not the FaceCaptureOptions built from them in init.
        return options
    }

    override fun getCaptureStatus(): CaptureHandlerStatus {
        return handler.captureStatus
    }

    override fun setBioCaptureCR2DListener(listener: BioCaptureCR2DListener) {
        handler.setBioCaptureCR2DListener(listener)
    }

    override fun setBioCaptureFeedbackListener(listener: BioCaptureFeedbackListener) {
        handler.setBioCaptureFeedbackListener(listener)
    }

    override fun setFaceTrackingListener(listener: FaceCaptureTrackingListener) {
        handler.setFaceTrackingListener(listener)
    }

    override fun setFaceVideoPassiveListener(listener: FaceVideoPassiveListener) {
        handler.setFaceVideoPassiveListener(listener)
    }

    @Throws(MSCException::class)
    override fun setOverlay(overlay: Overlay) {
        handler.setOverlay(overlay)
    }

    override fun setRemoteFaceCaptureResultListener(listener: RemoteFaceCaptureResultListener) {
        // Adapts the remote listener: each success is encrypted before delivery, and each failure
        // is reduced to its error.
        handler.setFaceCaptureResultListener(object : FaceCaptureResultListener {
            override fun onCaptureSuccess(image: FaceImage) {
                // Encrypts the raw metadata bytes of the captured image; the listener gets the
                // result wrapped in EncryptedMetadata rather than the FaceImage.
                val b64 = metaDataCrypto
                    .cryptoImpl
                    .getEncryptedMetaData(image.metadata.data)

                listener.onCaptureSuccess(EncryptedMetadata(b64))
            }

            override fun onCaptureFailure(
                captureError: CaptureError,
                biometricInfo: IBiometricInfo,
                extraInfo: Bundle
            ) {
                // biometricInfo and extraInfo are dropped; the remote listener only gets the
                // error.
                listener.onCaptureFailure(captureError)
            }
        })
    }

    @Throws(MSCException::class)
    override fun setTorch(torch: Torch) {
        handler.setTorch(torch)
    }

    override fun setVideoRecordingReadyForGenerationListener(listener: VideoRecordingReadyForGenerationListener) {
        handler.videoRecordingReadyForGenerationListener = listener
    }

    @Throws(VideoGenerationInProgressException::class, MSCException::class)
    override fun startCapture() {
        // Starts capture with no signature check, unlike the overload taking deviceIdSignature.
        handler.startCapture()
    }

    @Throws(MSCException::class)
    override fun startPreview(previewStatusListener: PreviewStatusListener) {
        handler.startPreview(previewStatusListener)
    }

    @Throws(MSCException::class)
    override fun stopCapture() {
        handler.stopCapture()
    }

    @Throws(MSCException::class)
    override fun stopPreview() {
        handler.stopPreview()
    }

    @Throws(MSCException::class)
    override fun switchCamera(camera: Camera) {
        handler.switchCamera(camera)
    }
}
