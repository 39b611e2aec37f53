/*
 * Holds two feature flags that change as plugin names are processed and hands them out as fresh
 * configuration snapshots. processPlugin must run for the loaded plugins before faceConfiguration
 * or matcherConfiguration, because each snapshot copies the flags at call time.
 */
package com.dramevik.plugin.core.features.configuration.face

import android.util.Log

import com.dramevik.plugin.core.features.validators.ValidPluginNames

internal class FeatureConfigurator {
    companion object {
        private const val TAG = "FeatureConfigurator"
    }

    private var templateCompressionEnabled = false
    private var artefactsEnabled = true

    fun faceConfiguration(): FaceCaptureConfiguration {
        return FaceCaptureConfiguration(artefactsEnabled = artefactsEnabled)
    }

    fun matcherConfiguration(): AlgorithmsConfiguration {
        return AlgorithmsConfiguration(templateCompressionEnabled = templateCompressionEnabled)
    }

    /**
     * Only two plugin names change anything, and each sets one flag in a fixed direction that
     * nothing here resets, so order and repeats don't matter.
     */
    fun processPlugin(pluginName: String) {
        when (pluginName) {
            ValidPluginNames.FACE_LITE.getPluginName() -> {
                Log.i(TAG, "Artefacts feature has been turned off.")
                artefactsEnabled = false
            }
            ValidPluginNames.ALGORITHM_F5_4_LOW75.getPluginName() -> {
                Log.i(TAG, "Template compression has been turned on")
                templateCompressionEnabled = true
            }
            else -> {
                // do nothing
            }
        }
    }
}
