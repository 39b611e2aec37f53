package com.dramevik.capture.document.wrapper.processing

/**
 * Video capture result
 */
sealed class VideoCaptureResult
