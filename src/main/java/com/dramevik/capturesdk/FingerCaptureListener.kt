package com.dramevik.capturesdk

/** What a finger capture retry reports to (see FingerCaptureHandler.CaptureListener). */
interface FingerCaptureListener
