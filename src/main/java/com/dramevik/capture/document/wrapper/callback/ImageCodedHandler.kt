/*
 * Handles a coded-image event by reading the engine's quality metrics, coded mode, quality level
 * and document location, then sending exactly one of two results to the listener. When the engine
 * supplies a part image, that image is JPEG-encoded and bundled with the metrics into a
 * DocumentImage2 for onImageCaptured. Otherwise, the four corner coordinates of the detected
 * region are read and sent through onCroppingPoints. The metrics are read first on every event,
 * whichever branch follows.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.toCodedMode
import com.dramevik.capture.document.wrapper.toImageQualityLevel
import com.dramevik.capture.document.wrapper.toJpegBytes
import com.dramevik.capture.document.wrapper.toMorphoImage
import com.dramevik.capture.document.wrapper.image.CroppingPoints
import com.dramevik.capture.document.wrapper.engine.constants.EventType
import com.dramevik.capture.document.wrapper.callback.image.CodedMode
import com.dramevik.capture.document.wrapper.image.DocumentCode
import com.dramevik.capture.document.wrapper.image.DocumentImage2
import com.dramevik.capture.document.wrapper.callback.image.DocumentPart
import morpho.urt.msc.models.RTImage

internal class ImageCodedHandler(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper,
) : EventHandler(EventType.IMAGE_CODED) {
    override fun Callback() {

        val blurValue = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_SHARPNESS.code)
        val glare = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_LIGHTING.code)
        val completeness = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_INTEGRITY.code)
        // Reflection is true only when the engine reports exactly 1; 0, 2 or any other value gives
        // false.
        val glareValid = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_REFLECTION.code) == 1

        val codedMode = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_CODED_MODE.code).toCodedMode()
        val documentLevel = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_LEVEL.code).toImageQualityLevel()

        // Location codes reported by the engine
        val documentPart = when (mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_LOCATION.code)) {
            // Engine location 257 maps to DATAPAGE, 258 to PHOTO and 256 to MRZ; every other value
            // becomes UNKNOWN.
            257 -> DocumentPart.DATAPAGE
            258 -> DocumentPart.PHOTO
            256 -> DocumentPart.MRZ
            else -> DocumentPart.UNKNOWN
        }

        // This is false only when the coded mode is CODED_MODE_TIMEOUT; every other mode marks the
        // image as captured before the timeout.
        val documentQualityValid = codedMode != CodedMode.CODED_MODE_TIMEOUT


        // A null image selects the cropping-points branch below instead of an image result.
        val rtImage: RTImage? = mscEngineWrapper.getImageParameter(DocumentCode.DOCUMENT_PART_IMAGE.code)
        rtImage?.let { image ->
            val jpegData = image.toJpegBytes()
            val documentImage = DocumentImage2(
                sharpness = blurValue,
                integrity = completeness,
                reflection = glareValid,
                lighting = glare,
                location = documentPart,
                documentLevel = documentLevel,
                img = jpegData,
                morphoImage = image.toMorphoImage(),
                capturedBeforeTimeout = documentQualityValid

            )

            aggregator.onImageCaptured(documentImage)
        } ?: run {


            // This branch runs only when there is no part image. The eight doubles are the corners
            // of the detected region and are passed to CroppingPoints in x1, y1 through x4, y4
            // order, kept as Double.
            val x1= mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_X1.code)
            val y1 = mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_Y1.code)

            val x2= mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_X2.code)
            val y2 = mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_Y2.code)

            val x3= mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_X3.code)
            val y3 = mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_Y3.code)

            val x4= mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_X4.code)
            val y4 = mscEngineWrapper.getDoubleParameter(DocumentCode.DOCUMENT_REGION_Y4.code)


            val points = CroppingPoints(
                x1, y1, x2, y2, x3, y3, x4, y4
            )

            aggregator.onCroppingPoints(points)

        }
    }
}
