/*
 * One implementation serves one variant. It gives the asset paths, the configurator, and the
 * plugins already turned into T by whichever FeatureDataConverter the caller passes in.
 */
package com.dramevik.plugin.core.features

import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator

/**
 * Loads the plugins of one variant, converted for their user, and the configuration they set.
 */
internal interface PluginLoader {
    fun configurator(): FeatureConfigurator
    fun providePluginAssetsPaths(): List<String>
    fun <T> loadPlugins(converter: FeatureDataConverter<T>): Array<T>
}
