package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.dramevik.smartsdk.error.VerificationException;
import com.dramevik.smartsdk.video.VideoGenerationInProgressException;
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceVideoPassiveListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.RemoteFaceCaptureResultListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.VideoRecordingReadyForGenerationListener;
import dramevik.bioserver.metadata.android.common.InvalidInputException;
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException;

/**
 * Capture handler for remote face verification; on top of a plain capture it offers device
 * identity, a master secret key and video recording hooks.
 */
public interface IRemoteFaceCaptureHandler extends IBioCaptureHandler {
	/**
	 * Set {@link FaceCaptureTrackingListener}
	 *
	 * @param listener the listener object
	 */
	void setFaceTrackingListener(FaceCaptureTrackingListener listener);

	/**
	 * Set {@link RemoteFaceCaptureResultListener}
	 *
	 * @param listener the listener object
	 */
	void setRemoteFaceCaptureResultListener(RemoteFaceCaptureResultListener listener);

	/**
	 * Starts capture with the given device id signature
	 *
	 * @param deviceIdSignature device id signature
	 */
	void startCapture(String deviceIdSignature) throws VerificationException, VideoGenerationInProgressException, MSCException;

	/**
	 * Reading the id may throw InvalidInputException or MetaDataCryptoException, so callers
	 * must handle failure as well as a null value.
	 */
	byte[] getDeviceId() throws InvalidInputException, MetaDataCryptoException;

	/**
	 * Set {@link VideoRecordingReadyForGenerationListener}
	 *
	 * @param listener the listener object
	 */
	void setVideoRecordingReadyForGenerationListener(VideoRecordingReadyForGenerationListener listener);

	/**
	 * Set {@link FaceVideoPassiveListener}
	 *
	 * @param listener the listener object
	 */
	void setFaceVideoPassiveListener(FaceVideoPassiveListener listener);

	/**
	 * Returns the master secret key.
	 */
	byte[] getMasterSecretKey();
}
