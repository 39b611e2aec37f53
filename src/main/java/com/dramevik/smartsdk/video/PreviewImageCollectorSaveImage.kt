/*
 * Converts a raw frame to JPEG and writes it to a file, skipping all work once the calling
 * coroutine scope is no longer active.
 */
package com.dramevik.smartsdk.video

import com.dramevik.capturesdk.CaptureUtils
import com.jalravik.mph_bio_sdk.android.sdk.utils.image.ImageUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import morpho.urt.msc.models.RTImage

internal suspend fun CoroutineScope.saveImage(raw: RTImage, file: File) {
    // Cancellation is checked only once, before conversion, so a scope cancelled during conversion
    // still gets its file written.
    if (isActive) {
        val colorSpace = ImageUtils.getColorSpace(raw.colorSpace)
        val jpg = ImageUtils.convertRAWToJPEG(
            colorSpace,
            raw.width.toLong(),
            raw.height.toLong(),
            raw.stride,
            raw.resolutionDPI,
            raw.data.data
        )
        // Frames wider than 720 px are downscaled and recompressed
        val bytes = if (raw.width > 720) {
            // The resize reads the already encoded JPEG back as an image.
            ImageUtils.resizeAndCompressToByteArray(ImageUtils.toMorphoImage(jpg, null, null), 720, 1200)
        } else {
            jpg
        }

        CaptureUtils.writeBytesToFile(file, bytes)
    }
}
