package com.dramevik.capturesdk

import com.dramevik.plugin.core.features.configuration.document.DocumentMode

/** What a document capture attempt reports to analytics (built by DocumentConfigBuilder). */
data class CaptureData(
    val duration: Long,
    val stillShoot: Boolean,
    val mode: DocumentMode,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val datFiles: List<String>
)
