/*
 * Checks whether sending is possible now.
 */
package com.dramevik.logging.network

/**
 * Tells whether events may be sent now.
 */
internal interface NetworkChecker {
    fun checkConnection(): Boolean

    /**
     * Runs the check again on every read; nothing is cached.
     */
    val isNetworkAvailable: Boolean get() = checkConnection()
}
