/*
 * BioMatcherAsyncTask calls onPreExecute first, then exactly one of onSuccess or onError.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.async;

/** Receives the outcome of an asynchronous matcher operation on the main thread. */
public interface BioMatcherAsyncCallbacks<T> {
    void onPreExecute();

    void onSuccess(T result);

    void onError(Exception e);
}
