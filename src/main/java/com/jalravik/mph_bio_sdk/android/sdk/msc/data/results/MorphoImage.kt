/*
 * Stores a raw image buffer with its stride, size, color space and resolution, plus biometric
 * location and modality, and converts it to JPEG or to an Image object. Three constructors fill
 * the fields: from a common Image, from an encoded buffer of unknown format, or from raw values.
 * Each constructor resets quality to -1 and source to UNKNOWN. Width and height are stored as Long
 * although they are passed in as Int. Both toJPEG overloads need a non-null buffer, while quality,
 * label and source can be changed after construction.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

import com.dramevik.capturesdk.ImageCompressor
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.utils.image.ImageUtils
import com.jalravik.rt.MorphoLite.Image

/**
 * A structure defining the image.
 *
 */
open class MorphoImage : BiometricInfo, IImage {

    private var buffer : ByteArray? = null
    private var stride = 0
    private var width = 0L
    private var height = 0L
    private var colorSpace = ColorSpace.Y8
    private var resolution = 0f
    /**
     * -1 means no quality has been set; setImageQuality replaces it.
     */
    private var imageQuality = -1
    private var labelName: String? = null
    private var imageSource: ImageSource? = ImageSource.UNKNOWN


    /**
     * Default quality is 0.9; a null buffer makes the !! throw NullPointerException.
     */
    override fun toJPEG(): ByteArray? {
        val jpeg = ImageCompressor.compressImage(
            colorSpace,
            getWidth(),
            getHeight(),
            getStride(),
            getResolution(),
            getBuffer()!!,
            0.9f
        )
        return jpeg
    }

    @JvmOverloads
    constructor(
        biometricLocation: BiometricLocation,
        biometricModality: BiometricModality,
        image: com.jalravik.mph_bio_sdk.android.sdk.common.image.Image
    ) : super(biometricLocation, biometricModality) {
        buffer = image.buffer
        stride = image.stride()
        width = image.width().toLong()
        height = image.height().toLong()
        colorSpace = image.colorSpace()
        resolution = image.resolutionDPI()
        imageQuality = -1
        imageSource = ImageSource.UNKNOWN
    }

    constructor( biometricLocation: BiometricLocation,
                 biometricModality: BiometricModality,
                 buffer: ByteArray?,
    ) : super(biometricLocation, biometricModality) {

        var image: com.jalravik.mph_bio_sdk.android.sdk.common.image.Image? = null
        // A null buffer makes the !! throw, and any conversion exception is caught and printed.
        // Both cases therefore reach the null check below and end in IllegalArgumentException.
        try {
            image = buffer?.let { ImageUtils.convertUnknownToRTRAW(it) }!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if(image == null) {
            this.buffer = null
            throw IllegalArgumentException("MorphoLiteImage: ImageUtils.convertUnknownToRTRAW error")
        }

        this.stride = image.stride()
        this.buffer = image.buffer
        this.width = image.width().toLong()
        this.height = image.height().toLong()
        // The color space is set to Y8, not read from the converted image.
        this.colorSpace = ColorSpace.Y8
        this.resolution = image.resolutionDPI()
        imageQuality = -1
        imageSource = ImageSource.UNKNOWN
    }

    @JvmOverloads
    constructor(
        biometricLocation: BiometricLocation,
        biometricModality: BiometricModality,
        buffer: ByteArray?,
        stride: Int,
        width: Int,
        height: Int,
        colorSpace: ColorSpace,
        resolution: Float
    ) : super(biometricLocation, biometricModality) {
        this.buffer = buffer
        this.stride = stride
        this.width = width.toLong()
        this.height = height.toLong()
        this.colorSpace = colorSpace
        this.resolution = resolution
        imageQuality = -1
        imageSource = ImageSource.UNKNOWN
    }

    private fun setBuffer(buffer: ByteArray?) {
        this.buffer = buffer
    }

    private fun setColorSpace(colorSpace: ColorSpace) {
        this.colorSpace = colorSpace
    }

    private fun setHeight(height: Long) {
        this.height = height
    }

    private fun setResolution(resolution: Float) {
        this.resolution = resolution
    }

    private fun setStride(stride: Int) {
        this.stride = stride
    }

    private fun setWidth(width: Long) {
        this.width = width
    }

    override fun getBuffer(): ByteArray? {
        return buffer
    }

    override fun getColorSpace(): ColorSpace {
        return colorSpace
    }

    override fun getHeight(): Long {
        return height
    }

    /**
     * Builds the Image with the mono color space whatever colorSpace holds, from width, height and
     * resolution, then attaches the buffer; stride is not passed.
     */
    override fun getImage(): Image {
        val image = Image(
            Image.HLColorSpace.HL_Mono,
            width,
            height,
            resolution
        )
        image.setBuffer(buffer)
        return image
    }

    override fun getImageQuality(): Int {
        return imageQuality
    }

    override fun getLabel(): String? {
        return labelName
    }

    override fun getResolution(): Float {
        return resolution
    }

    override fun getSource(): ImageSource? {
        return imageSource
    }

    override fun getStride(): Int {
        return stride
    }

    override fun getWidth(): Long {
        return width
    }

    override fun setImageQuality(imageQuality: Int) {
        this.imageQuality = imageQuality
    }

    fun setLabel(labelName: String?) {
        this.labelName = labelName
    }

    override fun setSource(imageSource: ImageSource?) {
        this.imageSource = imageSource
    }

    companion object {
        private const val TAG = "MorphoImage"
    }

    /**
     * Same as toJPEG() but with a quality chosen by the caller; the result is only the compressed
     * bytes, with nothing added.
     */
    override fun toJPEG(quality: Float): ByteArray? {
        return ImageCompressor.compressImage(
            colorSpace,
            getWidth(),
            getHeight(),
            getStride(),
            getResolution(),
            getBuffer()!!,
            quality
        )
    }

}
