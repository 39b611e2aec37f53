package com.dramevik.capture.document.wrapper.adjudication.converter

import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.DocumentSide
import com.dramevik.capture.document.api.model.DocumentType
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentImageOptions
import com.dramevik.capture.document.wrapper.image.DocumentImage2

/** Turns an engine image into the JPEG document image sent to the server, as the options say. */
interface ImageConverter {
    fun convert(mscDocumentImage: DocumentImage2, side: DocumentSide, type: DocumentType): DocumentImage

    fun setImageOptions(options: DocumentImageOptions)
}
