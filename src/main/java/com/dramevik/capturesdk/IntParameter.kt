package com.dramevik.capturesdk

/** An integer parameter read from the capture engine. */
data class IntParameter(val value: Int)
