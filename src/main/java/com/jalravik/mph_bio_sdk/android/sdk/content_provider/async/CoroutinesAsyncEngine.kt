/*
 * Runs each action's body on the AsyncTask thread pool and delivers its callbacks on the main
 * thread.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.async

import android.os.AsyncTask
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

internal object CoroutinesAsyncEngine {
    @Suppress("DEPRECATION")
    private val dispatcher: CoroutineDispatcher = AsyncTask.THREAD_POOL_EXECUTOR.asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failing action from cancelling the others running in this shared
     * scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    fun <A> submit(
        action: AsyncAction<A>,
        callbacks: AsyncCallbacks<A>,
    ) {
        // A new MainScope is created for each submission and is not stored, so nothing external
        // can cancel this launch.
        val mainScope = MainScope()
        mainScope.launch {
            try {
                callbacks.onPreExecute()
                // The await suspends the main-thread coroutine without blocking it, and it
                // rethrows any failure from call() into the catches below.
                callbacks.onSuccess(scope.async { action.call() }.await())
            } catch (e: CancellationException) {
                // Refuse to catch CancellationException as to not break coroutines
                throw e
            } catch (e: Exception) {
                callbacks.onError(e)
            }
        }
    }
}
