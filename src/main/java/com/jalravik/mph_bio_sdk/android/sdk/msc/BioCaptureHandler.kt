/*
 * Provides the shared base for biometric capture handlers. It builds the engine options from the
 * caller's capture options and plugin configuration, times each capture with a stopwatch, and
 * records capture failures as analytics events. During construction, options go to the parent
 * first; the subclass then registers callbacks and sets up analytics, and data files for the
 * plugin variant load last. startCapture starts the stopwatch, onCaptureTimeout stops it, and
 * saveCaptureError reads its elapsed time. Attempt counts live in one companion-object state
 * shared by every handler, and subclasses receive timeouts through the abstract
 * onCaptureTimeout(info).
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import android.content.Context
import com.dramevik.capturesdk.AttemptData
import com.dramevik.capturesdk.CaptureState
import com.dramevik.capturesdk.EventFactory
import com.dramevik.capturesdk.LivenessHolder
import com.dramevik.capturesdk.MscEngineParameterApplier
import com.dramevik.capturesdk.MscOptionsFactory
import com.dramevik.capturesdk.PluginLister
import com.dramevik.capturesdk.Stopwatch
import com.dramevik.plugin.core.features.ConfigurationPluginLoader
import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.video.VideoGenerationInProgressException
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.BiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureCR2DListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureFeedbackListener
import morpho.urt.msc.mscengine.MSCEngine

/**
 * Performs basics of capture
 *
 */
abstract class BioCaptureHandler : AbstractCaptureHandler, IBioCaptureHandler {

	@JvmField
	var bioCaptureFeedbackListener: BioCaptureFeedbackListener? = null
	@JvmField
	var bioCaptureCR2DListener: BioCaptureCR2DListener? = null
	@JvmField
	var holder = LivenessHolder()
	/**
	 * Started once the parent's startCapture succeeds and stopped on timeout; saveCaptureError
	 * reads its elapsed time as the capture duration.
	 */
	@JvmField
	var durationCounter = Stopwatch()
	/**
	 * Key passed to attemptsState.update whenever an attempt is counted.
	 */
	@JvmField
	var captureOptionsIdentifier = 0

	/**
	 * Returns captureSettings, the same object saveCaptureError puts in failure events and
	 * onCaptureTimeout checks by type.
	 */
	override fun getCaptureOptions(): ICaptureOptions = captureSettings

	/**
	 * @see AbstractCaptureHandler.AbstractCaptureHandler
	 */
	@Throws(MSCException::class)
	constructor(
		context: Context,
		options: ICaptureOptions,
		pluginVariant: PluginVariant) : this(context, options, pluginVariant, false)

	/**
	 * @hide
	 * @see AbstractCaptureHandler.AbstractCaptureHandler
	 */
	@Throws(MSCException::class)
	constructor(
		context: Context,
		options: ICaptureOptions,
		pluginVariant: PluginVariant,
		forceCertifiedPlugins: Boolean) :
		super(
			context,
			MscOptionsFactory.createFromOptions(
				options,
				forceCertifiedPlugins,
				ConfigurationPluginLoader(PluginLister(context), FeatureConfigurator(), pluginVariant)
			),
			options,
				MscEngineParameterApplier(MSCEngine.getInstance())
		)
	{
		// These three run inside the constructor, before the subclass's own property initializers,
		// so overrides cannot rely on subclass fields being set yet.
		addCallbacks()
		initializeAnalytics()
		setDatFiles(pluginVariant)
	}

	abstract fun initializeAnalytics()

	abstract fun addCallbacks()

	fun updateAttemptState() {
		attemptsState.update(captureOptionsIdentifier)
	}

	fun resetAttemptState() {
		// Replaces the shared current attempt with a fresh AttemptData, which every handler sees
		// because attemptsState is global.
		attemptsState.current = AttemptData()
	}

	/**
	 * Saves a capture failure event.
	 *
	 * @param error
	 *            an error occurred during a capture that is about to be saved in an event
	 */
	override fun saveCaptureError(error: CaptureError?) {
		// A null error is recorded as UNKNOWN; the event is built on every call but only tracked
		// when logging is enabled.
		val event = EventFactory.createCaptureFailureEvent(
			captureSettings,
			durationCounter.elapsedTime(),
			error ?: CaptureError.UNKNOWN,
			attemptsState.current.attemptCount,
			attemptsState.current.totalAttemptCount,
			datFiles
		)
		if (LoggingManager.enabled) {
			LoggingManager.logger.track(event.type.eventName, event.data)
		}
	}

	private fun isFingerCaptureMode(mode: BioCaptureMode?): Boolean {
		return mode == BioCaptureMode.THUMB || mode == BioCaptureMode.FINGERS
	}

	private fun saveCaptureTimeoutEvent() {
		updateAttemptState()
		saveCaptureError(CaptureError.CAPTURE_TIMEOUT)
	}

	override fun onCaptureTimeout() {
		// Timeouts after the handler has finished or been destroyed are ignored, so no event or
		// callback fires.
		if (isFinishedOrDestroyed) return
		durationCounter.stop()
		val info: IBiometricInfo = BiometricInfo()
		val options: ICaptureOptions = captureOptions
		if (options is IFaceCaptureOptions) {
			info.biometricLocation = BiometricLocation.FACE_FRONTAL
			info.biometricModality = BiometricModality.FACE
			saveCaptureTimeoutEvent()
		}
		else if (options is IFingerCaptureOptions) {
			// Only THUMB and FINGERS set a finger location and modality; any other mode leaves
			// info as constructed.
			val mode: BioCaptureMode? = (options as FingerCaptureOptions).getBioCaptureMode()
			if (isFingerCaptureMode(mode)) {
				info.biometricLocation = BiometricLocation.FINGER_UNKNOWN
				info.biometricModality = BiometricModality.FRICTION_RIDGE
			}
			saveCaptureTimeoutEvent()
			super.onCaptureTimeout()
			onCaptureTimeout(info)
		}
		else {
			saveCaptureTimeoutEvent()
			info.biometricLocation = BiometricLocation.UNKNOWN
			info.biometricModality = BiometricModality.UNKNOWN
		}
		// Every branch keeps the same order: save the timeout event, let the parent handle the
		// timeout, then hand info to the subclass; the finger branch already did this above.
		if (options !is IFingerCaptureOptions) {
			super.onCaptureTimeout()
			onCaptureTimeout(info)
		}
	}

	abstract fun onCaptureTimeout(info: IBiometricInfo?)

	override fun setBioCaptureCR2DListener(bioCaptureCR2DListener: BioCaptureCR2DListener?) {
		this.bioCaptureCR2DListener = bioCaptureCR2DListener
	}

	override fun setBioCaptureFeedbackListener(bioCaptureFeedbackListener: BioCaptureFeedbackListener?) {
		this.bioCaptureFeedbackListener = bioCaptureFeedbackListener
	}

	@Throws(IllegalStateException::class, MSCException::class, VideoGenerationInProgressException::class)
	override fun startCapture() {
		// If the parent throws, the stopwatch is not started.
		super.startCapture()
		durationCounter.start()
	}

	/**
	 * attemptsState sits here so all handler instances share one attempt count.
	 */
	companion object {
		private const val TAG = "BioCaptureHandler"
		const val DELAYED_TIME_LEFT_KEY = "delayTimeLeft"

		/**
		 * Global attempts state
		 */
		@JvmField
		var attemptsState: CaptureState = CaptureState()
	}
}
