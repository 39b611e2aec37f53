/*
 * BioSdkLicenceAsyncTask calls onPreExecute first, then one of onSuccess or onError. A null result
 * arrives as onError, not onSuccess.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license.manager.async;

import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException;

/**
 * Receives the outcome of an asynchronous licence operation on the main thread.
 */
public interface BioSdkLicenceAsyncCallbacks<T> {
    void onPreExecute();

    void onSuccess(T result);

    void onError(LkmsException e);
}
