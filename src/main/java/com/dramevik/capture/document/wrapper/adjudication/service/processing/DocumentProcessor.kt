package com.dramevik.capture.document.wrapper.adjudication.service.processing

import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems
import com.dramevik.capture.document.wrapper.adjudication.OptionalFeaturesCaptured
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureStatus
import com.dramevik.capture.document.wrapper.adjudication.model.Event
import com.dramevik.capture.document.wrapper.adjudication.model.UploadResult

internal interface DocumentProcessor {
    suspend fun process(status: CaptureStatus, payload: AdjudicationItems, remainingSides: OptionalFeaturesCaptured): Event

    suspend fun uploadImage(documentFacialImage: String, frontJpeg: ByteArray): UploadResult

    suspend fun uploadDocument(documentId: String, document: ByteArray): UploadResult
}
