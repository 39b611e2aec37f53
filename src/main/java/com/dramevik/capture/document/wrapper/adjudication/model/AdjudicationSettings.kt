/*
 * Bundles the side and swap timeouts with image, recording, URL and document options as one
 * immutable value.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

import com.dramevik.capture.document.wrapper.sdksettings.DocumentOptions

internal data class AdjudicationSettings(
        val captureSideTimeout: Int,
        val swapDocumentTimeout: Int,
        val imageOptions: DocumentImageOptions,
        val recordingOptions: RecordingOptions,
        val urls: PreSignedUrls,
        val documentOptions: DocumentOptions)
