package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentLocation

/**
 * Where a document (or one of its fields) was found: its box in the image, the image's size and
 * the document's logical size, with the field's label and page index (-1 for the whole document).
 */
data class MorphoDocumentRegion(
    val documentLocation: DocumentLocation,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val imageWidth: Float,
    val imageHeight: Float,
    val logicalWidth: Float,
    val logicalHeight: Float,
    val labelIndex: Int,
    val pageIndex: Int
)
