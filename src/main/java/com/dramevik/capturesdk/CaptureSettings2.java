package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch;

public interface CaptureSettings2 {
    Overlay getOverlay();
    Camera getCamera();
    Torch getTorch();
    /**
     * Boxed Long, so callers must allow for a null timeout rather than assume a numeric default.
     */
    Long getCaptureTimeout();
}
