/*
 * Fixes a random group id when the object is created; the attempt number starts at 1.
 */
package com.dramevik.capturesdk

import java.util.UUID

/** The attempt group of document captures: its id and the number of the current attempt. */
class DocumentCaptureDataBuilder {
    val attemptGroupUuid: String = UUID.randomUUID().toString()
    var attemptNumber: Int = 1
}
