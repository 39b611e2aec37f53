package com.dramevik.capture.document.wrapper.adjudication.service.processing

import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems
import com.dramevik.capture.document.wrapper.adjudication.OptionalFeaturesCaptured
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureStatus
import com.dramevik.capture.document.wrapper.adjudication.model.Event
import com.dramevik.capture.document.wrapper.adjudication.model.UploadResult

internal interface SessionRepository {
    suspend fun process(status: CaptureStatus, payload: AdjudicationItems, remainingSides: OptionalFeaturesCaptured): Event

    suspend fun uploadVideo(url: String, video: ByteArray): UploadResult

    suspend fun uploadDocument(url: String, document: ByteArray): UploadResult
}
