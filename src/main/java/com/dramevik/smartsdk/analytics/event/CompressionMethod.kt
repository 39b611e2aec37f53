/*
 * JPEG is the single compression method an event can name.
 */
package com.dramevik.smartsdk.analytics.event

/** How a captured image was compressed, in a compression analytics event. */
enum class CompressionMethod {
    JPEG
}
