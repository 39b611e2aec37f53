/*
 * T fixes the type that onSuccess receives. Failures arrive as a BioCaptureHandlerError whatever T
 * is.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.async;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError;

/** Receives the outcome of an asynchronous capture operation on the main thread. */
public interface MscAsyncCallbacks<T> {
    void onPreExecute();

    void onSuccess(T result);

    void onError(BioCaptureHandlerError e);
}
