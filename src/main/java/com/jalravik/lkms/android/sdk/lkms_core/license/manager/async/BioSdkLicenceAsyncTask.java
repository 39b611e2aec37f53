/*
 * A subclass supplies serviceCall. AsyncTask runs onPreExecute on the calling thread, serviceCall
 * on a worker thread, and onPostExecute on the main thread, where one callback is chosen. Each
 * outcome, value or failure, travels in an AsyncTaskResult.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license.manager.async;

import android.os.AsyncTask;

import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException;

/**
 * Runs serviceCall off the main thread and hands its result, or its LkmsException, to the
 * callbacks.
 */
public abstract class BioSdkLicenceAsyncTask<T> extends AsyncTask<Void, Void, BioSdkLicenceAsyncTask.AsyncTaskResult<T>> {
    private final BioSdkLicenceAsyncCallbacks<T> callbacks;

    protected BioSdkLicenceAsyncTask(BioSdkLicenceAsyncCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    public abstract T serviceCall() throws LkmsException;

    @Override
    protected void onPreExecute() {
        callbacks.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<T> doInBackground(Void... voids) {
        try {
            return new AsyncTaskResult<>(serviceCall(), null);
        } catch (LkmsException e) {
            return new AsyncTaskResult<>(null, e);
        } catch (RuntimeException e) {
            // Unchecked failures are wrapped so that onError always gets an LkmsException. A null
            // message becomes the text "null".
            return new AsyncTaskResult<>(null, new LkmsException(String.valueOf(e.getMessage()), e));
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<T> result) {
        if (result.error != null) {
            callbacks.onError(result.error);
        } else if (result.value == null) {
            callbacks.onError(new LkmsException("No licence"));
        } else {
            callbacks.onSuccess(result.value);
        }
    }

    /** The value of serviceCall, or the error it threw. */
    public static final class AsyncTaskResult<T> {
        /**
         * When built by doInBackground, at most one of value and error is non-null.
         */
        final T value;
        final LkmsException error;

        AsyncTaskResult(T value, LkmsException error) {
            this.value = value;
            this.error = error;
        }
    }
}
