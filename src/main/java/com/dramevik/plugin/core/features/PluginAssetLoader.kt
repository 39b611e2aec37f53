/*
 * Implementations list the plugin names under a folder path and return one plugin's raw bytes.
 * Through prepareAsset and pathOf they also expose a named asset as a file path.
 */
package com.dramevik.plugin.core.features

/**
 * Where plugin files come from: it lists a folder's plugins, reads one, and prepares one as a
 * file for code that needs a path.
 */
interface PluginAssetLoader {
    fun listAvailablePlugins(path: String): List<String>
    fun loadPluginAsset(path: String): ByteArray
    fun prepareAsset(assetPath: String, name: String)
    fun pathOf(name: String): String
}
