/*
 * Sealed base of the errors given to video progress listeners.
 */
package com.dramevik.smartsdk.video

sealed class VideoError(error: String?) : Exception(error)
