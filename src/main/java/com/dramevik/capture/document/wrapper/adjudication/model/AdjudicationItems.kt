/*
 * Groups front image, back image and video items, each defaulting to null.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

data class AdjudicationItems(
    val frontImage: AdjudicationItem? = null,
    val backImage: AdjudicationItem? = null,
    val video: AdjudicationItem? = null
)
