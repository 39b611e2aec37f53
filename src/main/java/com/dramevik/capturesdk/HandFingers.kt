package com.dramevik.capturesdk

import com.dramevik.smartsdk.capture.msc.data.finger.AmputeeFingers
import com.dramevik.smartsdk.capture.msc.data.finger.Hand

/** The hand a finger capture is of, with its missing fingers. */
data class HandFingers(val hand: Hand, val amputeeFingers: AmputeeFingers)
