/*
 * Tracks whether a network is available. start registers a ConnectivityManager callback and stop
 * removes it, and isReady reports the last state that callback set. From API 24 it follows the
 * system default network; on earlier versions it uses a NetworkRequest built with the builder's
 * defaults. Each assignment to the flag is logged through the observable delegate, and stop relies
 * on start having registered the callback.
 */
package com.dramevik.capture.document.wrapper.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.dramevik.capture.document.wrapper.utils.AndroidLogger
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class NetworkMonitor(private val context: Context) :
    DetectionController, ReadinessChecker {

    val logTag = "NetworkMonitor"
    /**
     * Renames the generated JVM setter, which would otherwise share the signature of the public
     * setNetworkConnected method.
     */
    @set:JvmName("storeNetworkConnected")
    private var isNetworkConnected by ConnectionStateProperty(false)

    override fun isReady(): Boolean {
        return isNetworkConnected
    }

    override fun start() {
        AndroidLogger.i(logTag, "Network callback register")

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkRequest = NetworkRequest.Builder()

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityManager.registerNetworkCallback(networkRequest.build(), networkCallback)
        }
    }

    override fun stop() {
        AndroidLogger.i(logTag, "Network callback unregister")

        context.getSystemService(Context.CONNECTIVITY_SERVICE)
            .let { it as ConnectivityManager }
            .unregisterNetworkCallback(networkCallback)
    }

    /**
     * A single instance is kept so that stop unregisters the same object that start registered.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            setNetworkConnected(isConnected = true)
        }

        override fun onLost(network: Network) {
            setNetworkConnected(isConnected = false)
        }
    }

    fun setNetworkConnected(isConnected: Boolean) {
        isNetworkConnected = isConnected
    }

    /**
     * Logs only the new value after each assignment, including assignments that leave the value
     * unchanged.
     */
    private inner class ConnectionStateProperty(initialValue: Boolean) :
        ObservableProperty<Boolean>(initialValue) {

        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean,
        ) = AndroidLogger.i(logTag, newValue.toString())
    }
}
