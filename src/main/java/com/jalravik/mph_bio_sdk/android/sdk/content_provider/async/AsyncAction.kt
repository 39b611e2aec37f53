/*
 * BioStoreEngine submits these to the engine, which runs call for the result.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.async

/** Work to run on the SDK's background engine. */
internal interface AsyncAction<A> {
    fun call(): A
}
