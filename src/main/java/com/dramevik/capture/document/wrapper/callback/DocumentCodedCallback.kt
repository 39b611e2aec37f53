/*
 * Turns a coded-document engine event into one DocumentImage2 for the listener. It pulls the
 * quality scores, coded mode and level from the engine wrapper. If ESF analytics JSON is present,
 * it parses it with Gson and reports it first. It then reads the image, encodes it to JPEG and
 * delivers everything through onImageCaptured.
 */
package com.dramevik.capture.document.wrapper.callback

import com.google.gson.Gson
import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.MSCCallback
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.adjudication.model.EsfImageInfo
import com.dramevik.capture.document.wrapper.msc.constants.CallbackCode
import com.dramevik.capture.document.wrapper.callback.image.CodedMode
import com.dramevik.capture.document.wrapper.image.DocumentCode
import com.dramevik.capture.document.wrapper.image.DocumentImage2
import com.dramevik.capture.document.wrapper.callback.image.DocumentPart
import com.dramevik.capture.document.wrapper.toCodedMode
import com.dramevik.capture.document.wrapper.toImageQualityLevel
import com.dramevik.capture.document.wrapper.toJpegBytes
import com.dramevik.capture.document.wrapper.toMorphoImage

internal class DocumentCodedCallback(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper
): MSCCallback(CallbackCode.DOC_CODED) {

    override fun Callback() {
        val sharpness = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_SHARPNESS.code)
        val brightness = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_LIGHTING.code)
        val quality = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_INTEGRITY.code)
        // Only an engine value of exactly 1 counts as a reflection, so 0, 2 or -1 all give false.
        val reflection = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_QUALITY_REFLECTION.code) == 1
        val mode = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_CODED_MODE.code).toCodedMode()
        val level = mscEngineWrapper.getInt32Parameter(DocumentCode.DOCUMENT_LEVEL.code).toImageQualityLevel()
        // Every image from this callback is labelled as the data page, because the side is not
        // read from the engine.
        val type = DocumentPart.DATAPAGE
        val esf = mscEngineWrapper.getStringParameter(DocumentCode.DOCUMENT_ESF_ANALYTICS.code)
        // A null analytics string skips the ESF report, while malformed JSON makes Gson throw
        // before the image is delivered.
        esf?.let {
            val esfFeedback = Gson().fromJson(it, EsfImageInfo::class.java)
            aggregator.onEsfImageInfo(esfFeedback)
        }
        // An image coded because of the timeout mode is still delivered, but it is flagged as not
        // coded legitimately.
        val isCodedLegitimately = mode != CodedMode.CODED_MODE_TIMEOUT
        // This throws if the engine holds no image at this point.
        val bufferImage = mscEngineWrapper.getImageParameter(DocumentCode.DOCUMENT_IMAGE.code)!!
        val image = bufferImage.toJpegBytes()
        aggregator.onImageCaptured(DocumentImage2(
            sharpness, quality, reflection, brightness, type, level, image, bufferImage.toMorphoImage(), isCodedLegitimately
        ))
    }
}
