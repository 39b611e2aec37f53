/*
 * Implementations return the single DocumentMode that decides what a capture reads.
 */
package com.dramevik.plugin.core.features.configuration.document

/**
 * Gives the document mode that a capture runs in.
 */
interface DocumentCaptureModeConfiguration {
    fun provideCaptureMode(): DocumentMode
}
