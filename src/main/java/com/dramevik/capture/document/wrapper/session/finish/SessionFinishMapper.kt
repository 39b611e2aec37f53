/*
 * Builds the finish-session request body from the capture status, the captured items and the
 * optional features. Media info and document info each become null when there is nothing to
 * report, so such a body carries only the status.
 */
package com.dramevik.capture.document.wrapper.session.finish

import com.dramevik.capture.document.wrapper.adjudication.OptionalFeaturesCaptured
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureStatus
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItem
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems
import com.dramevik.capture.document.wrapper.session.model.MediaInfo
import com.dramevik.capture.document.wrapper.session.model.MediaPart
import com.dramevik.capture.document.wrapper.session.model.SDKDocumentInfo
import com.dramevik.capture.document.wrapper.session.model.SDKDocumentInfoItem
import com.dramevik.capture.document.wrapper.session.model.SessionFinishBody

fun toFinishBody(
    status: CaptureStatus,
    items: AdjudicationItems,
    optionalFeaturesCaptured: OptionalFeaturesCaptured
): SessionFinishBody {
    // Media info is dropped only when all three items are null; otherwise each absent item becomes
    // a null part.
    val mediaInfo = if (items.frontImage == null &&
        items.backImage == null &&
        items.video == null) {
        null
    } else {
        MediaInfo(
            front = items.frontImage.toMediaPartDto(),
            back = items.backImage.toMediaPartDto(),
            videoRecord = items.video.toMediaPartDto()
        )
    }

    val backFeatures = optionalFeaturesCaptured.back
    val frontFeatures = optionalFeaturesCaptured.front
    // Null and empty lists count alike here. Once either side is non-empty, an empty list on the
    // other side still yields an item with no features.
    val documentInfo = if (backFeatures.isNullOrEmpty() && frontFeatures.isNullOrEmpty()) {
        null
    } else {
        SDKDocumentInfo(
            front = frontFeatures?.let { SDKDocumentInfoItem(it) },
            back = backFeatures?.let { SDKDocumentInfoItem(it) }
        )
    }

    return SessionFinishBody(
        status = status.name,
        mediaInfo = mediaInfo,
        documentInfo = documentInfo
    )
}

/**
 * A null item maps to a null part; otherwise hash, type and version are copied field for field.
 */
private fun AdjudicationItem?.toMediaPartDto(): MediaPart? {
    return this?.let {
        MediaPart(
            hash = it.hash,
            contentType = it.type,
            version = it.version
        )
    }
}
