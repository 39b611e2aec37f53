/*
 * Pairs a document type with one or two page configurations; the second page's configuration is
 * null unless given.
 */
package com.dramevik.capture.document.wrapper

data class DocumentCaptureConfiguration(
    val type: DocumentType,
    val firstPageConfiguration: DocumentPageConfiguration,
    val secondPageConfiguration: DocumentPageConfiguration? = null
)
