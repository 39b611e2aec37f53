package com.dramevik.logging.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import com.dramevik.logging.InternalLogger

/**
 * Checks the current network connectivity status
 *
 * @property context App context used to query [ConnectivityManager]
 * @property network Impacts the type of connection considered a valid connection
 */
internal class ConnectivityChecker(private val context: Context,
                                   private val network: Network) : NetworkChecker {

    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Uses the WIFI check when the network state permission is granted, otherwise reports no connection
    private fun isConnectedOrWifi(): Boolean {
        // With the permission, only WIFI counts as connected; without it, the network state cannot
        // be read and no connection is reported.
        return hasNetworkStatePermission() && isWifiConnected()
    }

    /**
     * Checks if the currently active network (i.e. in use) is connected
     *
     * @return Boolean
     */
    private fun isActiveNetworkConnected(): Boolean {
        // A null active network info means no connection and yields false.
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected ?: false
        InternalLogger.instance.info("Network connection active: $isConnected")
        return isConnected
    }

    /**
     * Checks if the application already holds the network state permission
     *
     * @return Boolean
     */
    private fun hasNetworkStatePermission(): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
        InternalLogger.instance.info("Checking network state permission, granted: $hasPermission")
        return hasPermission;
    }

    /**
     * Checks if the first network available on the device is WIFI type and active
     *
     * @return Boolean
     */
    private fun isWifiConnected(): Boolean {
        // Lollipop and above use network capabilities; older versions fall back to the deprecated
        // network info list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val activeNetworks = connectivityManager.allNetworks
            if (activeNetworks.isNotEmpty()) {
                // Only the first network returned is inspected, so WIFI listed later is not found;
                // the capabilities lookup can return null for a network that has just
                // disconnected.
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetworks[0])
                val wifiIsConnected = networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                InternalLogger.instance.info("Wifi transport enabled: $wifiIsConnected")
                return wifiIsConnected
            }
        } else {
            val allNetworks = connectivityManager.allNetworkInfo
            if (allNetworks.isNotEmpty()) {
                // On older versions the first network must be WIFI and also connected.
                val wifiConneceted = allNetworks[0].type == ConnectivityManager.TYPE_WIFI && allNetworks[0].isConnected
                // This is logged at error level although it is only a status value.
                InternalLogger.instance.error("Wifi connected: $wifiConneceted")
                return wifiConneceted
            }
        }
        // Reached when the device reports no networks at all.
        InternalLogger.instance.info("No connection found")
        return false
    }

    override fun checkConnection(): Boolean {
        InternalLogger.instance.info("Checking connection ${network.name}")
        // The WIFI setting reports no connection when the permission is missing; every
        // other setting needs only an active connection.
        return when (network) {
            Network.WIFI -> return isConnectedOrWifi()
            else -> isActiveNetworkConnected()
        }
    }
}
