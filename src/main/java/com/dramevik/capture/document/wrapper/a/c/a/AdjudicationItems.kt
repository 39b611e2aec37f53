package com.dramevik.capture.document.wrapper.a.c.a

/**
 * Each capture is optional and stays null when it was not produced.
 */
data class AdjudicationItems(
    val frontImage: AdjudicationItem? = null,
    val backImage: AdjudicationItem? = null,
    val video: AdjudicationItem? = null
)
