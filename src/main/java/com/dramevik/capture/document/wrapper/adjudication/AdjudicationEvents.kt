package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.FailureType

/** What the adjudication flow tells its aggregator, which reports it to the remote listener. */
internal interface AdjudicationEvents {
    fun restart()

    fun setRequiredSides(sides: Int)

    fun onFailure(type: FailureType, errorCode: Int, message: String?)

    fun onCompleted()

    fun onDocumentsCaptured(images: List<DocumentImage>)
}
