/*
 * Compression event payload: original and compressed sizes, duration, and method used.
 */
package com.dramevik.smartsdk.analytics.event

data class Compression(
    val size: Long,
    val compressedSize: Long,
    val duration: Long,
    val method: CompressionMethod,
)
