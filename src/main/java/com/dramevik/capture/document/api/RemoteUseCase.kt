/*
 * Capture use case for remote sessions: it is always recordable, passes both listeners to
 * CaptureUseCase and exposes its session info.
 */
package com.dramevik.capture.document.api

import androidx.annotation.Keep
import com.dramevik.capture.document.api.remote.SessionInfo

@Keep
class RemoteUseCase internal constructor(
    feedbackListener: FeedbackListener,
    remoteListener: RemoteListener,
    val sessionInfo: SessionInfo
) : CaptureUseCase(
    recordable = true,
    feedbackListener = feedbackListener,
    remoteListener = remoteListener
)
