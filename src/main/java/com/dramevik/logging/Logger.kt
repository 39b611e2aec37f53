/*
 * Forwards debug, error and info messages to the Android log under the single tag "RemoteLogger".
 */
package com.dramevik.logging

import android.util.Log

object Logger {
    fun debug(message: String) = Log.d("RemoteLogger", message)
    fun error(message: String) = Log.e("RemoteLogger", message)
    fun info(message: String) = Log.i("RemoteLogger", message)
}
