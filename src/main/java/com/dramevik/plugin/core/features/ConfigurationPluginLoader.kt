/*
 * Finds plugin files in the configuration asset folder, keeps those passing the name and variant
 * validators, and serves them as full asset paths or loaded byte arrays. Each path or load request
 * first passes every kept plugin name to the shared FeatureConfigurator. Its face and matcher
 * settings therefore reflect the plugins only after providePluginAssetsPaths or loadPlugins has
 * run.
 */
package com.dramevik.plugin.core.features

import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator
import com.dramevik.plugin.core.features.validators.PluginNameValidator
import com.dramevik.plugin.core.features.validators.PluginVariantValidator
import com.dramevik.plugin.core.features.validators.PluginVariant

internal class ConfigurationPluginLoader(private val pluginAssetLoader: PluginAssetLoader,
                                         private val featureConfigurator: FeatureConfigurator,
                                         variant: PluginVariant,
) :
    PluginLoader {
    private val nameValidator = PluginNameValidator()
    private val variantValidator = PluginVariantValidator(variant)

    /**
     * The name check runs before the variant check, and a file failing either is dropped; an empty
     * folder yields an empty list.
     */
    internal fun getAvailablePlugins(): List<String> {
        return pluginAssetLoader
            .listAvailablePlugins(Assets.PLUGIN_CONFIGURATION_PATH)
            .filter(nameValidator::isPluginValid)
            .filter(variantValidator::isPluginAllowed)
    }

    private fun getPluginAssetPaths(): List<String> {
        val availablePlugins = getAvailablePlugins()
        for (availablePlugin in availablePlugins) {
            // Runs on every call, so repeated requests reprocess the same names; the
            // configurator's flags only move one way, so repeats leave them unchanged.
            featureConfigurator.processPlugin(availablePlugin)
        }
        return availablePlugins.map(::composeFullPath)
    }

    override fun configurator(): FeatureConfigurator {
        return featureConfigurator
    }

    override fun providePluginAssetsPaths(): List<String> {
        return getPluginAssetPaths()
    }

    override fun <T> loadPlugins(converter: FeatureDataConverter<T>): Array<T> {
        return converter.convertFeaturesData(loadPlugins())
    }

    private fun loadPlugins(): Array<ByteArray> {
        return getPluginAssetPaths().map(pluginAssetLoader::loadPluginAsset).toTypedArray()
    }

    fun assetLoader(): PluginAssetLoader {
        return pluginAssetLoader
    }

    /**
     * A file named plugin gives feature_configuration/plugin.
     */
    internal fun composeFullPath(pluginFileName: String): String {
        return "${Assets.PLUGIN_CONFIGURATION_PATH}/$pluginFileName"
    }
}
