/*
 * Callbacks for video encoding: progress values, the output path, or an error.
 */
package com.dramevik.smartsdk.video

interface VideoProgressListener {
    fun progress(progress: Int)
    fun onFinish(path: String)
    fun onError(error: VideoError)
}
