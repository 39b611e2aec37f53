/*
 * Handles each tracking event by reading the document location and the four tracked corner
 * coordinates, building Points from them, and reporting them through onDocumentDetected. When the
 * engine also provides ESF analytics JSON, Gson parses it into EsfFrameInfo and it is sent through
 * onQualityChanged first. This means a quality update always comes before the detection call for
 * the same event.
 */
package com.dramevik.capture.document.wrapper.callback

import com.google.gson.Gson
import com.dramevik.capture.document.api.model.Point
import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.network.EsfFrameInfo
import com.dramevik.capture.document.wrapper.engine.constants.EventType
import com.dramevik.capture.document.wrapper.image.DocumentCode
import com.dramevik.capture.document.wrapper.callback.image.DocumentPart
import com.dramevik.capture.document.wrapper.callback.image.TrackingKey

internal class TrackingEntryHandler(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper,
) : EventHandler(EventType.TRACKING_ENTRY) {
    override fun Callback() {
        val location = mscEngineWrapper.getInt32Parameter(TrackingKey.DOCUMENT_LOCATION.code)

        // Coordinates arrive as Double and are narrowed to Float for Point, so any precision
        // beyond Float is dropped.
        val x1 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_X1.code).toFloat()
        val y1= mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_Y1.code).toFloat()
        val x2 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_X2.code).toFloat()
        val y2 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_Y2.code).toFloat()
        val x3 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_X3.code).toFloat()
        val y3 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_Y3.code).toFloat()
        val x4 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_X4.code).toFloat()
        val y4 = mscEngineWrapper.getDoubleParameter(TrackingKey.TRACKING_Y4.code).toFloat()

        val p1 = Point(x1, y1)
        val p2 = Point(x2, y2)
        val p3 = Point(x3, y3)
        val p4 = Point(x4, y4)

        val esfAnalyticsJson = mscEngineWrapper.getStringParameter(DocumentCode.DOCUMENT_ESF_ANALYTICS.code)

        // Analytics are optional; without them, only onDocumentDetected fires. Malformed JSON
        // makes fromJson throw JsonSyntaxException, which ends the callback before the detection
        // is reported.
        if (esfAnalyticsJson != null) {
            val esfFrameObject = Gson().fromJson(esfAnalyticsJson, EsfFrameInfo::class.java)
            aggregator.onQualityChanged(esfFrameObject)
        }

        // Location codes reported by the engine
        val documentLocation = when (location) {
            // Uses the same table as coded images: 256 is MRZ, 257 is DATAPAGE, 258 is PHOTO, and
            // anything else is UNKNOWN.
            256 -> DocumentPart.MRZ
            257 -> DocumentPart.DATAPAGE
            258 -> DocumentPart.PHOTO
            else -> DocumentPart.UNKNOWN
        }
        aggregator.onDocumentDetected(documentLocation, p1, p2, p3, p4)
    }
}
