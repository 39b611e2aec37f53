/*
 * Base implementation of ICaptureOptions that keeps the five shared settings in fields; subclasses
 * add the options of their own capture type. The copy constructor reads each value through the
 * source's getters, so any ICaptureOptions can seed a new instance, including another capture
 * type's options.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data;

import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel;
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings;
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugSettingsBuilder;

/**
 * The shared capture options with the SDK's defaults (front camera, torch and overlay off, 120
 * seconds, no debug data), or copied from other options.
 */
public abstract class CaptureOptions implements ICaptureOptions {
    private Camera camera = Camera.FRONT;
    private Torch torch = Torch.OFF;
    private Overlay overlay = Overlay.OFF;
    private long captureTimeout = 120;
    private DebugDataSettings debugSettings = new DebugSettingsBuilder().build();

    protected CaptureOptions() {
    }

    /**
     * A null options argument throws NullPointerException on the first getter call.
     */
    protected CaptureOptions(ICaptureOptions options) {
        camera = options.getCamera();
        torch = options.getTorch();
        overlay = options.getOverlay();
        captureTimeout = options.getCaptureTimeout();
        debugSettings = options.getDebugSettings();
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public Torch getTorch() {
        return torch;
    }

    @Override
    public void setTorch(Torch torch) {
        this.torch = torch;
    }

    @Override
    public Overlay getOverlay() {
        return overlay;
    }

    @Override
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public long getCaptureTimeout() {
        return captureTimeout;
    }

    @Override
    public void setCaptureTimeout(long captureTimeout) {
        this.captureTimeout = captureTimeout;
    }

    @Override
    public DebugDataSettings getDebugSettings() {
        return debugSettings;
    }

    @Override
    public void setDebugDataSettings(DebugDataSettings settings) {
        debugSettings = settings;
    }

    /**
     * Writes the same field as setDebugDataSettings, so whichever of the two runs last wins.
     */
    @Override
    public void setDebugOptions(DebugDataSettings debugOptions) {
        debugSettings = debugOptions;
    }

    @Override
    public LogLevel getLogLevel() {
        // The level has no field of its own. It is read from the debug settings on each call, so
        // replacing those settings changes it, and null settings make this method throw
        // NullPointerException.
        return debugSettings.getLogLevel();
    }
}
