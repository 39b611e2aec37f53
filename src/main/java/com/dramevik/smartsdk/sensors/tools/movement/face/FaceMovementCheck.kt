package com.dramevik.smartsdk.sensors.tools.movement.face

import com.dramevik.capturesdk.ThrottledCaptureListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Polls every 500 ms while throttled, notifying once the interval has elapsed.
private suspend fun ThrottledCaptureListener.checkFaceMovement() {
    while (isThrottled) {
        // Joining waits for each main-scope check to finish, so checks never overlap or pile up.
        mainScope.launch {
            if (ThrottledCaptureListener.isIntervalElapsed(this@checkFaceMovement)) {
                notifyThrottledCaptureSuccess()
            }
        }.join()

        delay(500)
    }
}
