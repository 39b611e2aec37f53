/*
 * Tracks whether the first or second page is being captured and returns that page's settings from
 * the stored `DocumentCaptureConfiguration`. The configuration must be set before any getter is
 * called. The selected page persists until it is explicitly changed.
 */
package com.dramevik.capture.document.wrapper

import com.dramevik.capture.document.wrapper.CaptureStep as CurrentPage

internal class DocumentPageSelector {
    private var currentPage = CurrentPage.FIRST
    /**
     * Calling either getter before `setDocumentCaptureConfiguration` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var documentCaptureConfiguration: DocumentCaptureConfiguration

    fun getDocumentType(): DocumentType = documentCaptureConfiguration.type

    fun getCurrentPageConfiguration(): DocumentPageConfiguration {
        return when (currentPage) {
            CurrentPage.FIRST -> documentCaptureConfiguration.firstPageConfiguration
            // When the second page is selected but the configuration has no second page, a plain
            // `Exception` is thrown.
            CurrentPage.SECOND -> documentCaptureConfiguration.secondPageConfiguration
                ?: throw Exception()
        }
    }

    fun selectFirstPage() {
        currentPage = CurrentPage.FIRST
    }

    fun selectSecondPage() {
        currentPage = CurrentPage.SECOND
    }

    /**
     * Replacing the configuration does not reset `currentPage`, so a second-page selection carries
     * over.
     */
    fun setDocumentCaptureConfiguration(documentCaptureConfiguration: DocumentCaptureConfiguration) {
        this.documentCaptureConfiguration = documentCaptureConfiguration
    }

}
