/*
 * Tells whether sending a batch of events succeeded or failed.
 */
package com.dramevik.logging

/**
 * Told whether a batch of events reached the server.
 */
internal interface ResultListener {
    fun onSuccess()
    fun onFailure(throwable: Throwable)
}
