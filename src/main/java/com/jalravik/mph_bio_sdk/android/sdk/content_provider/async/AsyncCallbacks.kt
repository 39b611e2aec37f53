/*
 * Defines the callback contract that the coroutine engine drives: onPreExecute is called before
 * the work starts, then onSuccess gets the result or onError gets the exception. The companion
 * adapts the MSC, database and matcher callback types to this contract by forwarding each call.
 * Only the MSC adapter changes errors, turning exceptions into BioCaptureHandlerError values.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.async

import com.dramevik.capturesdk.CaptureUtils
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.async.BioMatcherAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.msc.async.MscAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException

internal interface AsyncCallbacks<A> {
    fun onPreExecute()
    fun onSuccess(result: A)
    /**
     * Under CoroutinesAsyncEngine, this receives any non-cancellation Exception thrown by the
     * action, by onPreExecute or by onSuccess.
     */
    fun onError(e: Exception)

    companion object {
        // Serves MSC callers, which take handler error values instead of Exception objects.
        fun <A> fromMscAsyncCallbacks(callbacks: MscAsyncCallbacks<A>): AsyncCallbacks<A> {
            return object : AsyncCallbacks<A> {
                override fun onPreExecute() {
                    callbacks.onPreExecute()
                }

                override fun onSuccess(result: A) {
                    callbacks.onSuccess(result)
                }

                override fun onError(e: Exception) {
                    // MSCException is converted to its handler error for the MSC callbacks; any
                    // other exception is reported as UNKNOWN, as toHandlerError maps an unlisted type.
                    if (e is MSCException) {
                        callbacks.onError(CaptureUtils.toHandlerError(e))
                    } else {
                        callbacks.onError(BioCaptureHandlerError.UNKNOWN)
                    }
                }
            }
        }

        // Forwards exceptions unchanged, so database callers see the original type and message.
        fun <A> fromDataBaseCallbacks(callbacks: DataBaseAsyncCallbacks<A>): AsyncCallbacks<A> {
            return object : AsyncCallbacks<A> {
                override fun onPreExecute() {
                    callbacks.onPreExecute()
                }

                override fun onSuccess(result: A) {
                    callbacks.onSuccess(result)
                }

                override fun onError(e: Exception) {
                    callbacks.onError(e)
                }
            }
        }

        // Like the database adapter, it passes the original exception straight through.
        fun <A> fromBioMatcherAsyncCallbacks(callbacks: BioMatcherAsyncCallbacks<A>): AsyncCallbacks<A> {
            return object : AsyncCallbacks<A> {
                override fun onPreExecute() {
                    callbacks.onPreExecute()
                }

                override fun onSuccess(result: A) {
                    callbacks.onSuccess(result)
                }

                override fun onError(e: Exception) {
                    callbacks.onError(e)
                }
            }
        }
    }
}
