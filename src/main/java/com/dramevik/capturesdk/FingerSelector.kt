/*
 * Turns a count of selected fingers into a concrete list of fingers for one hand, skipping
 * amputated ones.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.capture.msc.data.finger.AmputeeFingers
import com.dramevik.smartsdk.capture.msc.data.finger.Finger
import com.dramevik.smartsdk.capture.msc.data.finger.Hand

class FingerSelector internal constructor(
    private val hand: Hand,
    private val amputeeFingers: AmputeeFingers,
) {

    internal val selectedFingers = mutableSetOf<Finger>()

    internal fun pickFingers(): List<Finger> {
        val orderFingers = when (hand) {
            Hand.RIGHT -> FingerOrders.reverseOrder
            Hand.LEFT -> FingerOrders.defaultOrder
        }
        val missingFingers = amputeeFingers.getMissingFingers()
        val availableFingers = orderFingers.minus(missingFingers)
        // Only the count of selectedFingers matters here. With two entries selected and none
        // missing, the first two fingers of the hand's order are returned, and fewer come back if
        // missing fingers shrink the list.
        val pickedFingers = availableFingers.take(selectedFingers.size)
        // Clearing means a second call with no new selections returns an empty list.
        selectedFingers.clear()
        return pickedFingers
    }
}
