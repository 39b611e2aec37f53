/*
 * Holds the capture settings shared by every capture type and serves them through ICaptureOptions.
 * Camera, torch, overlay, capture timeout and debug settings each live in a CaptureOptionParameter
 * built from a configuration value, which may be null, and a built-in default. Every getter and
 * setter delegates to that parameter's get or set. Subclasses add their own parameters the same
 * way.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.configfile.model.CaptureOptionParameter
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugSettingsBuilder
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch

internal abstract class CaptureOptionsBase(
    useCaseConfig: CaptureSettings,
    debugConfiguration: FileDebugDataConfiguration?
) : ICaptureOptions {

    /**
     * These defaults are declared above the options that read them because property initializers
     * run top to bottom; if they were moved below, they would still be null when the options are
     * built.
     */
    private val camera = Camera.FRONT
    private val torch = Torch.OFF
    private val overlay = Overlay.OFF

    val cameraOption = CaptureOptionParameter<Camera>(
        configFile = useCaseConfig.camera,
        sdkDefault = camera
    )

    val torchOption = CaptureOptionParameter<Torch>(
        configFile = useCaseConfig.torch,
        sdkDefault = torch
    )

    val overlayOption = CaptureOptionParameter<Overlay>(
        configFile = useCaseConfig.overlay,
        sdkDefault = overlay
    )

    /**
     * The literal 120 is typed as Long because the parameter's type argument is Long.
     */
    val captureTimeoutOption = CaptureOptionParameter<Long>(
        configFile = useCaseConfig.captureTimeout,
        sdkDefault = 120
    )

    /**
     * With no debug configuration, the safe call gives a null configuration value; the default is
     * a DebugSettingsBuilder result made once during construction.
     */
    val debugSettingsOption = CaptureOptionParameter<DebugDataSettings>(
        configFile = debugConfiguration?.toDebugDataSettings(),
        sdkDefault = createDebugSettings()
    )

    override fun getCamera(): Camera {
        return cameraOption.get()
    }

    override fun setCamera(camera: Camera) {
        cameraOption.set(camera)
    }

    override fun getCaptureTimeout(): Long {
        return captureTimeoutOption.get()
    }

    override fun setCaptureTimeout(captureTimeout: Long) {
        captureTimeoutOption.set(captureTimeout)
    }

    private fun createDebugSettings(): DebugDataSettings {
        return DebugSettingsBuilder().build()
    }

    override fun getDebugSettings(): DebugDataSettings {
        return debugSettingsOption.get()
    }

    override fun setDebugDataSettings(settings: DebugDataSettings) {
        debugSettingsOption.set(settings)
    }

    /**
     * Writes the same parameter as setDebugDataSettings, so the two setters are interchangeable.
     */
    override fun setDebugOptions(debugOptions: DebugDataSettings) {
        debugSettingsOption.set(debugOptions)
    }

    /**
     * Reads the level from whatever debug settings the parameter currently returns, so replacing
     * the debug settings also changes the log level.
     */
    override fun getLogLevel(): LogLevel {
        return debugSettingsOption.get().logLevel
    }

    override fun getOverlay(): Overlay {
        return overlayOption.get()
    }

    override fun setOverlay(overlay: Overlay) {
        overlayOption.set(overlay)
    }

    override fun setTorch(torch: Torch) {
        torchOption.set(torch)
    }

    override fun getTorch(): Torch {
        return torchOption.get()
    }

    /**
     * The javaClass check means instances of different subclasses are never equal, even when their
     * base fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CaptureOptionsBase

        if (camera != other.camera) return false
        if (torch != other.torch) return false
        if (overlay != other.overlay) return false
        if (cameraOption != other.cameraOption) return false
        if (torchOption != other.torchOption) return false
        if (overlayOption != other.overlayOption) return false
        if (captureTimeoutOption != other.captureTimeoutOption) return false
        if (debugSettingsOption != other.debugSettingsOption) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, in the same order; keep both lists in step
     * when adding a field.
     */
    override fun hashCode(): Int {
        var result = camera.hashCode()
        result = 31 * result + torch.hashCode()
        result = 31 * result + overlay.hashCode()
        result = 31 * result + cameraOption.hashCode()
        result = 31 * result + torchOption.hashCode()
        result = 31 * result + overlayOption.hashCode()
        result = 31 * result + captureTimeoutOption.hashCode()
        result = 31 * result + debugSettingsOption.hashCode()
        return result
    }
}
