/*
 * Lists and reads plugin assets, and copies one into filesDir/plugins when native code needs a
 * path.
 */
package com.dramevik.capturesdk

import android.content.Context
import com.dramevik.plugin.core.features.PluginAssetLoader
import java.io.File

/**
 * The app's plugins: the files of its assets' plugin folders. A plugin that native code reads by
 * path is first copied under the app's files (plugins/).
 */
class PluginLister(private val context: Context) : PluginAssetLoader {
    /**
     * Computed on every access, so it follows the context's current files directory.
     */
    private val directory: File
        get() = File(context.filesDir, "plugins")

    override fun listAvailablePlugins(path: String): List<String> =
        context.assets.list(path)?.toList() ?: emptyList()

    override fun loadPluginAsset(path: String): ByteArray = context.assets.open(path).use { it.readBytes() }

    override fun prepareAsset(assetPath: String, name: String) {
        val file = File(directory, name)
        // The name may contain subfolders, so the parent folders are created first; an existing
        // file is overwritten.
        file.parentFile?.mkdirs()
        file.writeBytes(loadPluginAsset(assetPath))
    }

    /**
     * Builds the path only; it does not check that the file exists.
     */
    override fun pathOf(name: String): String = File(directory, name).path
}
