package com.dramevik.capture.document.api

import androidx.lifecycle.Lifecycle
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException

/**
 * Represents a document capture, which can be started and stopped.
 * This interface can be implemented if you want to provide your own user interface.
 *
 * In order for the sub-class to work correctly, it should link the right fragment lifecycle events
 * to the corresponding start/stop methods.
 * These methods are intended to be called from the parent fragment\activity.
 */
interface DocumentCapture {

    /**
     * Sets up the capture objects, with the given use case and a lifecycle to associate the capture to.
     * If the lifecycle is null, the capture will remain in the paused state.
     * @param useCase the capture use case, generated from the desired capture parameters.
     * @param lifecycle the lifecycle to observe.
     */
    fun setUp(useCase: CaptureUseCase, lifecycle: Lifecycle?)

    /**
     * Starts the capture, which will actually start the camera stream and enable the capture.
     * It should match the [Lifecycle.Event.ON_START] event.
     */
    @Throws(LkmsInvalidLicenseException::class)
    fun start()

    /**
     * Stops the capture and the camera stream, which will pause the capture.
     * It can be re-enabled later with the start function.
     * It should match the [Lifecycle.Event.ON_STOP] event.
     */
    @Throws(LkmsInvalidLicenseException::class)
    fun stop()

}
