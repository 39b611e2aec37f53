/*
 * Opens the named asset, reads all of its bytes and closes it through use.
 */
package com.dramevik.capturesdk

import android.content.Context

/** Reads the SDK's files (configuration files) from the app's assets. */
class ContextFileStorage(private val context: Context) : ResourceReader {
    /**
     * A missing asset makes AssetManager.open throw.
     */
    override fun loadBytes(sound: String): ByteArray = context.assets.open(sound).use { it.readBytes() }
}
