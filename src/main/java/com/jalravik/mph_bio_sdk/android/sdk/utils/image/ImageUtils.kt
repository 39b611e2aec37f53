/*
 * Converts images between the SDK's types and the converter's, always going through CaptureUtils
 * to wrap raw buffers and to translate images and colour spaces. The raw-to-JPEG paths build an
 * SDK image from width, height, stride and resolution, convert it and encode it. The decoding
 * paths run encoded bytes through MorphoImageConvert.UNKNOWNToRAW back into an SDK image. Colour
 * spaces given as integer codes are looked up by position in the converter's ColorSpace enum, so a
 * code outside that enum throws ArrayIndexOutOfBoundsException.
 */
package com.jalravik.mph_bio_sdk.android.sdk.utils.image

import android.graphics.Bitmap
import com.dramevik.capturesdk.CaptureUtils
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.common.image.Image
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import java.io.ByteArrayOutputStream
import morpho.rt.imageconvert.MorphoImageConvert
import morpho.rt.imageconvert.RotationType
import morpho.rt.imageconvert.SamplingAlgoType

/** Image conversions of the SDK, through the image converter (MorphoImageConvert). */
object ImageUtils {
    /** The colour space of an engine image code (the converter's colour space codes, in their order). */
    @JvmStatic
    fun getColorSpace(code: Int): ColorSpace =
        CaptureUtils.toMorphoColorSpace(morpho.rt.imageconvert.ColorSpace.values()[code])

    /** Raw pixels as JPEG of the given quality (0 to 100). */
    @JvmStatic
    fun convertRAWToJPEG(
        colorSpace: ColorSpace,
        width: Int,
        height: Int,
        stride: Int,
        resolution: Float,
        buffer: ByteArray,
        quality: Float
    ): ByteArray {
        // Builds an SDK image from the metadata and then attaches the caller's buffer, so width,
        // height and stride must describe that buffer's layout.
        val image = CaptureUtils.createImage(colorSpace, width, height, stride, resolution).apply { setBuffer(buffer) }
        // Quality is truncated to an integer, so 89.9 encodes at 89; the overload that takes Long
        // sizes narrows them with toInt and always asks for quality 90.
        return MorphoImageConvert.RAWToJPG(CaptureUtils.toMorphoImage(image), quality.toInt())
    }

    /** Raw pixels as JPEG of quality 90. */
    @JvmStatic
    fun convertRAWToJPEG(
        colorSpace: ColorSpace,
        width: Long,
        height: Long,
        stride: Int,
        resolution: Int,
        buffer: ByteArray
    ): ByteArray = convertRAWToJPEG(colorSpace, width.toInt(), height.toInt(), stride, resolution.toFloat(), buffer, 90f)

    /** Raw pixels of an engine image (colour space code) as an SDK image. */
    @JvmStatic
    fun RAWToRAW(buffer: ByteArray, colorSpace: Int, width: Int, height: Int, stride: Int, resolution: Int): Image =
        CaptureUtils.createImage(getColorSpace(colorSpace), width, height, stride, resolution.toFloat())
            .apply { setBuffer(buffer) }

    /** An encoded image (JPEG, PNG, ...) decoded to raw grey pixels. */
    @JvmStatic
    fun convertUnknownToRTRAW(buffer: ByteArray): Image =
        convertUnknownToRTRAW(buffer, ColorSpace.Y8, RotationType.LI_R_AUTO)

    /** An encoded image decoded to raw pixels of the given colour space. */
    @JvmStatic
    fun convertUnknownToRTRAW(buffer: ByteArray, colorSpace: ColorSpace, rotation: RotationType): Image =
        CaptureUtils.fromMorphoImage(
            MorphoImageConvert.UNKNOWNToRAW(buffer, CaptureUtils.toMorphoColorSpace(colorSpace), rotation)
        )

    /** An encoded image as an image of unknown location and modality. */
    @JvmStatic
    fun toMorphoImage(encoded: ByteArray, location: BiometricLocation?, modality: BiometricModality?): MorphoImage =
        MorphoImage(location ?: BiometricLocation.UNKNOWN, modality ?: BiometricModality.UNKNOWN, encoded)

    /** A bitmap as a frontal face image. */
    @JvmStatic
    fun toMorphoImage(bitmap: Bitmap): MorphoImage {
        // The whole JPEG is built in memory before the image is made.
        val stream = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG setting, and the result is always tagged as a frontal
        // face, whatever the bitmap shows.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return MorphoImage(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, stream.toByteArray())
    }

    /** The image scaled down to fit the given size (keeping its proportions), as JPEG of quality 90. */
    @JvmStatic
    fun resizeAndCompressToByteArray(image: MorphoImage, maxWidth: Int, maxHeight: Int): ByteArray {
        // The scale is capped at 1, so images are never enlarged: 1000x500 fitted into 400x400
        // gives min(1, 0.4, 0.8) = 0.4, hence 400x200, while a 300x200 image keeps scale 1.
        val scale = minOf(1.0, maxWidth.toDouble() / image.width, maxHeight.toDouble() / image.height)
        // Target sizes are truncated with toInt, so a scaled width of 399.6 becomes 399; the
        // source buffer must be non-null, or !! throws NullPointerException.
        val resized = MorphoImageConvert.DoResize(
            CaptureUtils.toMorphoImage(
                CaptureUtils.createImage(
                    image.colorSpace, image.width.toInt(), image.height.toInt(), image.stride, image.resolution
                ).apply { setBuffer(image.buffer!!) }
            ),
            (image.width * scale).toInt(),
            (image.height * scale).toInt(),
            SamplingAlgoType.LI_SAT_BILINEAR
        )
        return MorphoImageConvert.RAWToJPG(resized, 90)
    }
}
