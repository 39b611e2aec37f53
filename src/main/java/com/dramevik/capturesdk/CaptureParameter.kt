package com.dramevik.capturesdk

/** A parameter applied to the capture engine. */
interface CaptureParameter
