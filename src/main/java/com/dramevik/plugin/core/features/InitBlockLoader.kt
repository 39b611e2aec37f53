/*
 * Delegates every PluginLoader call to the wrapped ConfigurationPluginLoader and adds
 * single-plugin access for algorithm plugins. providePluginAssetPath takes the first available
 * plugin, optionally checks it against ForcedAlgorithm, has the asset loader prepare it and
 * returns its resolved path. Unlike the delegated calls, it never passes the plugin through the
 * FeatureConfigurator.
 */
package com.dramevik.plugin.core.features

internal class InitBlockLoader(
    private val pluginLoader: ConfigurationPluginLoader,
) : PluginLoader by pluginLoader {
    private fun checkForcedPlugin(loadedPlugin: String) {
        // When no forced name is set, no check is made.
        ForcedAlgorithm.validPluginName?.let {
            if (loadedPlugin != it.getPluginName())
                throw IllegalArgumentException("Algorithm plugin is different than set in configuration file.")
        }
    }

    fun <T> loadPlugin(converter: FeatureDataConverter<T>): T? {
        // Every plugin is still loaded and converted; null comes back only when none were found.
        return loadPlugins(converter).firstOrNull()
    }

    fun providePluginAssetPath(forced: Boolean): String {
        val loader = pluginLoader.assetLoader()
        val plugins = pluginLoader.getAvailablePlugins()

        val algorithmPlugin = if (plugins.any()) {
            val plugin = plugins.first()
            if (forced) {
                checkForcedPlugin(plugin)
            }
            plugin
        } else {
            throw NoSuchElementException("Can not load any algorithm plugin. Check your dependency configuration")
        }

        val fullAssetPath = pluginLoader.composeFullPath(algorithmPlugin)
        loader.prepareAsset(fullAssetPath, algorithmPlugin)
        return loader.pathOf(algorithmPlugin)
    }
}
