/*
 * Extends MorphoImage with the metadata and liveness result of a face capture and an optional EXIF
 * user comment. The Image-based constructor unpacks the buffer, stride, size, color space and
 * resolution, then delegates to the raw-field constructor. toJPEG compresses the pixels. When
 * setUserComment has been called first, it also writes that comment into the JPEG.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

import com.dramevik.capturesdk.ExifUserCommentWriter
import com.dramevik.capturesdk.FaceUserComment
import com.dramevik.capturesdk.ImageCompressor
import com.dramevik.smartsdk.capture.FaceLivenessResult
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

class FaceImage : MorphoImage {

    /**
     * Stays null until setUserComment is called; while it is null, toJPEG writes no comment.
     */
    private var faceUserComment: FaceUserComment? = null

    val metadata: Metadata
    private val COMPRESSION_QUALITY = 0.8f
    /**
     * Starts as FAKE until a caller assigns another result.
     */
    var livenessResult = FaceLivenessResult.FAKE


    @JvmOverloads
    constructor(
        biometricLocation: BiometricLocation,
        biometricModality: BiometricModality,
        image: com.jalravik.mph_bio_sdk.android.sdk.common.image.Image,
        metadata: Metadata
    ) : this(
        biometricLocation,
        biometricModality,
        image.buffer,
        image.stride(),
        image.width(),
        image.height(),
        image.colorSpace(),
        image.resolutionDPI(),
        metadata
    )

    @JvmOverloads
    constructor(
        biometricLocation: BiometricLocation,
        biometricModality: BiometricModality,
        buffer: ByteArray, stride: Int,
        width: Int,
        height: Int,
        colorSpace: ColorSpace,
        resolution: Float,
        metadata: Metadata
    ) : super(biometricLocation, biometricModality, buffer, stride, width, height, colorSpace, resolution) {
        this.metadata = metadata
    }

     fun setUserComment(userComment: FaceUserComment) {
        this.faceUserComment = userComment
    }

    /**
     * Get the JPEG representation of the image using the default compression quality 0.8
     */
    override fun toJPEG(): ByteArray? {
        // Uses 0.8, not the 0.9 default of MorphoImage.toJPEG().
        return toJPEG(COMPRESSION_QUALITY)
    }

    /**
     * Get the JPEG representation of the image using the custom compression quality
     * @param quality: the output image quality between 0.0 and 1.0
     * @return the JPEG compression of the image, with the user comment added when one is set
     */
    override fun toJPEG(quality: Float): ByteArray? {


        // Requires a non-null buffer; otherwise the !! throws NullPointerException.
        var jpeg = ImageCompressor.compressImage(
            getColorSpace(),
            getWidth(), getHeight(),
            getStride(),
            getResolution(),
            getBuffer()!!,
            quality
        )

        // A null or empty result is returned unchanged, so the comment writer is never given an
        // empty array.
        if (jpeg == null || jpeg.isEmpty()) {
            return jpeg
        } else {
            // With a comment set, the returned bytes are those produced by ExifUserCommentWriter;
            // without one, the plain compressed JPEG is returned.
            faceUserComment?.let {
                jpeg = ExifUserCommentWriter.addUserComment(jpeg!!, it)
                return jpeg
            } ?: return jpeg
        }

    }

}
