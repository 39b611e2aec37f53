/*
 * BioStoreEngine adapts these through AsyncCallbacks.fromDataBaseCallbacks, and errors arrive as
 * any Exception.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.async;

/** Receives the outcome of an asynchronous biometric store operation on the main thread. */
public interface DataBaseAsyncCallbacks<T> {
    void onPreExecute();

    void onSuccess(T result);

    void onError(Exception e);
}
