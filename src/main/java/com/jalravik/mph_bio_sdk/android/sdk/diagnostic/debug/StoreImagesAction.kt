/*
 * Saves a list of images by launching the collector's saveImages on its IO coroutine scope.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage
import kotlinx.coroutines.launch

internal class StoreImagesAction(
    private val collector: URTDataCollector,
    private val images: List<IImage>
) : () -> Unit {
    override fun invoke() {
        // Returns as soon as the coroutine is launched, before any image is written.
        collector.ioScope.launch { collector.saveImages(images) }
    }
}
