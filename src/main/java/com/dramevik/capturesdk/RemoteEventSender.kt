/*
 * Adapts a RemoteLogger to EventTracker: track saves events through saveEvent, and runSafely sends
 * them, reporting the outcome to the given callbacks.
 */
package com.dramevik.capturesdk

import com.dramevik.logging.RemoteLogger

class RemoteEventSender (
  val remoteLogger: RemoteLogger
) : EventTracker {
  override fun track(eventName: String, data: Any) {
    remoteLogger.saveEvent(eventName, data)
  }

  override fun runSafely(successListener: () -> Unit, failureListener: (Throwable) -> Unit) =
    remoteLogger.send(successListener, failureListener)
}
