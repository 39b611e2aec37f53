/*
 * Has a single method, so a lambda can implement it; the list is never null, but its entries may
 * be.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results.MorphoDocumentRegion

/** Receives the regions where the document is being tracked. */
fun interface DocumentCaptureTrackingListener {
    fun onTracking(regions: List<MorphoDocumentRegion?>)
}
