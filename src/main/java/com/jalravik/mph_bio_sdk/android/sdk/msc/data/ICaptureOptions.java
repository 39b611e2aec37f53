/*
 * The contract that CaptureOptions implements and that each capture type's options extend.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data;

import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel;
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings;

/**
 * The options every capture shares: camera, torch, overlay, timeout (seconds) and debug settings.
 */
public interface ICaptureOptions {
    Camera getCamera();

    void setCamera(Camera camera);

    Torch getTorch();

    void setTorch(Torch torch);

    Overlay getOverlay();

    void setOverlay(Overlay overlay);

    long getCaptureTimeout();

    void setCaptureTimeout(long captureTimeout);

    DebugDataSettings getDebugSettings();

    void setDebugDataSettings(DebugDataSettings settings);

    /**
     * A second setter for the same debug settings as setDebugDataSettings.
     */
    void setDebugOptions(DebugDataSettings debugOptions);

    /**
     * There is no matching setter, because the level follows from the debug settings.
     */
    LogLevel getLogLevel();
}
