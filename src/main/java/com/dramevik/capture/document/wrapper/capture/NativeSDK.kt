/*
 * Holds the native SDK version and its mscVersion string.
 */
package com.dramevik.capture.document.wrapper.capture

data class NativeSDK(val mscVersion: String, val version: String)
