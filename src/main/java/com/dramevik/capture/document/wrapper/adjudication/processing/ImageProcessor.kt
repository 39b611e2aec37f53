/*
 * Turns a captured frame into a JPEG DocumentImage tagged with side and type. setImageOptions must
 * run before convert, since the lateinit options supply the longest output side and the
 * compression rate. convert validates them, scales the frame so its longer side equals the
 * configured width with aspect ratio kept, resizes by nearest-neighbour sampling and encodes the
 * result as JPEG.
 */
package com.dramevik.capture.document.wrapper.adjudication.processing

import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.DocumentSide
import com.dramevik.capture.document.api.model.DocumentType
import com.dramevik.capture.document.wrapper.adjudication.converter.ImageConverter
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentImageOptions
import com.dramevik.capture.document.wrapper.image.DocumentImage2
import morpho.rt.imageconvert.MorphoImageConvert
import morpho.rt.imageconvert.SamplingAlgoType

private const val COMPRESSION_MULTIPLIER = 100f

class ImageProcessor : ImageConverter {

    private lateinit var imageOptions: DocumentImageOptions

    override fun convert(mscDocumentImage: DocumentImage2, side: DocumentSide, type: DocumentType): DocumentImage {

        // A rate of 0.8 gives 80; toInt truncates, so 0.005 gives 0 and fails validation.
        val compression = (imageOptions.compressionRate * COMPRESSION_MULTIPLIER).toInt()

        val morphoImage = mscDocumentImage.morphoImage
        val maxSideLengthInPixels = imageOptions.width

        try {
            validateParameters(maxSideLengthInPixels, compression)

            val imageWidth = morphoImage.width
            val imageHeight = morphoImage.height
            val resolutionRatio = imageWidth.toFloat() / imageHeight.toFloat()

            val width: Int
            val height: Int
            // 4000x3000 with width 1000 gives ratio 1.333 and 1000x750; 3000x4000 gives 750x1000;
            // square frames take the else branch.
            if (resolutionRatio > 1) {
                width = maxSideLengthInPixels
                height = (maxSideLengthInPixels / resolutionRatio).toInt()
            } else {
                width = (maxSideLengthInPixels * resolutionRatio).toInt()
                height = maxSideLengthInPixels
            }
            val imageConverted = MorphoImageConvert.DoResize(
                morphoImage, width,
                height, SamplingAlgoType.LI_SAT_NEAREST
            )
            return DocumentImage(
                data = MorphoImageConvert.RAWToJPG(imageConverted, compression),
                side = side,
                documentType = type
            )
        } catch (exception: morpho.rt.imageconvert.Exception) {
            // Only library conversion errors are rewrapped, keeping just the message; require
            // failures propagate as IllegalArgumentException.
            throw Exception(exception.message)
        }
    }

    override fun setImageOptions(options: DocumentImageOptions) {
        imageOptions = options
    }

    private fun validateParameters(maxSideLengthInPixels: Int, compression: Int) {

        require(maxSideLengthInPixels != 0) { "maxSideLengthInPixels is 0" }
        require(compression in 1..100) { "compression should be in range from 0 to 100." }
    }
}
