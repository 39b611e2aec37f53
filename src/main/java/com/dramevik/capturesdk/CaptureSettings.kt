/*
 * Describes what a capture is set up with: overlay, camera, torch and timeout. Each value is
 * nullable, so an implementation may leave any of them unset.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch

interface CaptureSettings {
    val overlay: Overlay?
    val camera: Camera?
    val torch: Torch?
    /**
     * Boxed Long, so callers must allow for a null timeout rather than assume a numeric default.
     */
    val captureTimeout: Long?
}
