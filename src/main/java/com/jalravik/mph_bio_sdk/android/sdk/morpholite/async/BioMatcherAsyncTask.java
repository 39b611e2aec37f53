/*
 * Subclasses supply serviceCall, and the task carries its outcome across threads. onPreExecute
 * forwards to the callbacks, doInBackground runs serviceCall and wraps either its value or its
 * exception in an AsyncTaskResult, and onPostExecute unwraps it into one callback.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.async;

import android.os.AsyncTask;

/**
 * Runs serviceCall off the main thread and hands its result, or the exception it threw, to the
 * callbacks.
 */
public abstract class BioMatcherAsyncTask<T> extends AsyncTask<Void, Void, BioMatcherAsyncTask.AsyncTaskResult<T>> {
    /**
     * Must be non-null, since every stage calls it without a check.
     */
    private final BioMatcherAsyncCallbacks<T> callbacks;

    protected BioMatcherAsyncTask(BioMatcherAsyncCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Runs in doInBackground, away from the main thread.
     */
    public abstract T serviceCall() throws Exception;

    @Override
    protected void onPreExecute() {
        callbacks.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<T> doInBackground(Void... voids) {
        // Only Exception is caught; an Error thrown by serviceCall is not turned into onError.
        try {
            return new AsyncTaskResult<>(serviceCall(), null);
        } catch (Exception e) {
            return new AsyncTaskResult<>(null, e);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<T> result) {
        // The error field alone picks the branch, so a serviceCall that returns null counts as a
        // success with a null result.
        if (result.error != null) {
            callbacks.onError(result.error);
        } else {
            callbacks.onSuccess(result.value);
        }
    }

    /** The value of serviceCall, or the exception it threw. */
    public static final class AsyncTaskResult<T> {
        /**
         * Exactly one of these fields is set by doInBackground, unless the value itself is null.
         */
        final T value;
        final Exception error;

        AsyncTaskResult(T value, Exception error) {
            this.value = value;
            this.error = error;
        }
    }
}
