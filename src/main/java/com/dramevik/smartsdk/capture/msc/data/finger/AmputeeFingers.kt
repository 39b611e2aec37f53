package com.dramevik.smartsdk.capture.msc.data.finger

class AmputeeFingers {

    /**
     * A set, so adding the same finger twice records it only once.
     */
    private val missingFingers = mutableSetOf<Finger>()

    /**
     * Adds amputated finger to set of missing fingers.
     *
     * @param finger descriptor of missing/amputated finger
     */
    fun addMissingFinger(finger: Finger) {
        missingFingers.add(finger)
    }

    fun clearMissingFingers() {
        missingFingers.clear()
    }

    /**
     * Returns a snapshot copy, so later adds or clears do not change a list already handed out.
     */
    fun getMissingFingers(): List<Finger> {
        return missingFingers.toList()
    }
}
