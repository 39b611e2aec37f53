/*
 * Collects analytics events in a buffer and sends them to a server as one batch, together with the
 * app attributes and the device session. Each saved event is enqueued and then passed to the
 * registered sending strategies inside one locked section. Sending first checks the network, then
 * builds an AnalyticsData from the buffered events and posts it asynchronously. Only a successful
 * response flushes that number of events from the buffer. A ReentrantLock is shared by the save,
 * build, registration and flush paths.
 */
package com.dramevik.logging

import android.content.Context
import com.dramevik.logging.buffer.EventBuffer
import com.dramevik.logging.buffer.FileTextStorage
import com.dramevik.logging.buffer.GsonEventRepository
import com.dramevik.logging.model.AnalyticsData
import com.dramevik.logging.model.events.FlattenedEvent
import com.dramevik.logging.model.events.SimpleEvent
import com.dramevik.logging.model.identifiers.LogIdentifier
import com.dramevik.logging.network.ApiClient
import com.dramevik.logging.network.AnalyticsServer
import com.dramevik.logging.network.ConnectivityChecker
import com.dramevik.logging.network.NetworkChecker
import com.dramevik.logging.session.DeviceEnvironment
import com.dramevik.logging.session.LogContext
import com.dramevik.logging.strategy.RegisteredSendingStrategy
import com.dramevik.logging.strategy.SendingStrategyRegistry
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is internal, so callers get a wired instance from newInstance, while the
 * collaborators stay replaceable behind their interfaces.
 */
class RemoteLogger internal constructor(
    private val eventStorage: EventBuffer,
    private val environment: LogContext,
    private val analyticsServer: AnalyticsServer,
    private val networkChecker: NetworkChecker
) {

    /**
     * Each event saved through saveEvent is dispatched to this registry while the lock is held.
     */
    private val sendingStrategyRegistry = SendingStrategyRegistry()

    /**
     * The lock is reentrant, so sendLogsIfAny can call buildData, which takes the same lock again
     * on the same thread.
     */
    private val lock = ReentrantLock()

    /**
     * Each read builds a new AnalyticsData from the current buffer, so two reads in a row can
     * return different events.
     */
    val events: AnalyticsData get() = buildData()


    /**
     * Attributes, session and events are read in one locked section, so no saveEvent call can land
     * between them.
     */
    private fun buildData(): AnalyticsData {
        lock.withLock {
            return AnalyticsData(
                environment.getAttributes(),
                environment.getSession(),
                eventStorage.drainEvents()
            )
        }
    }

    /**
     * The callback runs later, after the caller's lock has been released. A non-2xx response and a
     * transport error both report failure without flushing, so the batch stays available for a
     * later send.
     */
    private fun send(data: AnalyticsData, resultListener: ResultListener) {
        Logger.info("Sending analytics data")
        analyticsServer.sendAnalytics(data).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                Logger.info("Sending events response: code: ${response.code()} body: ${response.body()}")
                if (response.isSuccessful) {
                    // Flush runs under the lock, after the server accepted the batch, and removes
                    // only that batch, so events enqueued while the request was in flight stay.
                    lock.withLock {
                        Logger.info("Events sent successfully")
                        eventStorage.flush(data.events.size)
                        resultListener.onSuccess()
                    }
                } else {
                    Logger.info("Sending events failed: ${response.errorBody()}")
                    // The message joins the status code and reason phrase, for example "status
                    // code: 500 Internal Server Error".
                    resultListener.onFailure(Throwable("Failed to send events, status code: ${response.code()} ${response.message()}"))
                }
            }
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Logger.info("Failed to send analytics ${t.message}")
                resultListener.onFailure(t)
            }
        })
    }

    /**
     * The batch is built and checked for emptiness under the lock. An empty buffer is reported
     * through onFailure with "No events to send", so callers see an empty send as a failure.
     */
    private fun sendLogsIfAny(resultListener: ResultListener) {
        lock.withLock {
            Logger.info("Building analytics data")
            val analyticsData = buildData()
            if (analyticsData.events.isNotEmpty()) {
                Logger.info("Sending ${analyticsData.events.size} analytic events")
                send(analyticsData, resultListener)
            } else {
                resultListener.onFailure(Throwable("No events to send"))
            }
        }
    }

    /**
     * Registration takes the lock so it cannot interleave with the dispatch inside saveEvent.
     */
    fun registerStrategy(strategy: RegisteredSendingStrategy) {
        lock.withLock {
            sendingStrategyRegistry.register(strategy)
        }
    }

    fun unregisterStrategy(strategy: RegisteredSendingStrategy) {
        lock.withLock {
            sendingStrategyRegistry.unregister(strategy)
        }
    }

    fun unregisterStrategies() {
        sendingStrategyRegistry.unregisterAll()
    }

    /**
     * Fire-and-forget form that passes no-op success and failure listeners.
     */
    fun send() {
        send({}, {})
    }

    /**
     * When no network is available this returns without calling either listener. Otherwise the two
     * lambdas are wrapped in a ResultListener for the asynchronous send.
     */
    fun send(
        successListener: () -> Unit,
        failureListener: (Throwable) -> Unit
    ) {
        if (networkChecker.isNetworkAvailable) {
            sendLogsIfAny(object : ResultListener {
                override fun onFailure(throwable: Throwable) {
                    failureListener(throwable)
                }

                override fun onSuccess() {
                    successListener()
                }
            })
        }
    }

    /**
     * Both values replace what the environment held before, and the next batch that is built picks
     * them up.
     */
    fun updateConfiguration(config: Configuration) {
        environment.setLicenseInfo(config.licenseInfo)
        environment.putAttributes(config.additionalReportInfo)
    }

    /**
     * The event is enqueued before it is dispatched. A strategy that triggers send from dispatch
     * on this thread therefore re-enters the lock and finds this event already buffered.
     */
    fun saveEvent(eventType: String) {
        val simpleEvent = SimpleEvent(eventType)
        lock.withLock {
            eventStorage.enqueue(simpleEvent)
            sendingStrategyRegistry.dispatchEvent(simpleEvent)
        }
    }

    /**
     * Same order as the single-argument form, with the payload object wrapped in a FlattenedEvent.
     */
    fun saveEvent(type: String, event: Any) {
        val flattenedEvent = FlattenedEvent(type, event)
        lock.withLock {
            eventStorage.enqueue(flattenedEvent)
            sendingStrategyRegistry.dispatchEvent(flattenedEvent)
        }
    }

    companion object {

        /**
         * 1024 * 1024 = 1,048,576 bytes, passed to FileTextStorage as its size limit.
         */
        private const val FILE_SIZE_LIMIT = 1024 * 1024L

        @JvmStatic
        fun newInstance(context: Context, config: Configuration, identifier: LogIdentifier): RemoteLogger {
            val fileNameProvider = FileTextStorage(identifier, context, FILE_SIZE_LIMIT)

            return RemoteLogger(
                eventStorage = GsonEventRepository(fileNameProvider),
                environment = DeviceEnvironment(config.additionalReportInfo, context, config.licenseInfo),
                analyticsServer = ApiClient(config).createAnalyticsServer(),
                networkChecker = ConnectivityChecker(context, config.network)
            )
        }

    }

}
