/*
 * Wraps a morpho.rt.imageconvert.Image behind the Image interface, passing each accessor and the
 * buffer setter straight to the wrapped object and converting its color space through
 * CaptureUtils.
 */
package com.jalravik.mph_bio_sdk.android.sdk.common.image

import com.dramevik.capturesdk.CaptureUtils
import morpho.rt.imageconvert.BadParametersException

class MicImage(private val image: morpho.rt.imageconvert.Image): Image {
    override fun width(): Int = image.width

    override fun height(): Int = image.height

    override fun resolutionDPI(): Float = image.resolutionDPI

    override fun stride(): Int = image.stride

    override fun getBuffer(): ByteArray = image.buffer

    /**
     * BadParametersException can come from the wrapped image's buffer setter and is passed on to
     * the caller unchanged.
     */
    @Throws(BadParametersException::class)
    override fun setBuffer(value: ByteArray) {
        image.buffer = value
    }

    override fun colorSpace(): ColorSpace = CaptureUtils.toMorphoColorSpace(image.colorSpace)

    /**
     * Returns the wrapped object itself, so later changes made through it also show through this
     * wrapper.
     */
    fun micImage(): morpho.rt.imageconvert.Image = image
}
