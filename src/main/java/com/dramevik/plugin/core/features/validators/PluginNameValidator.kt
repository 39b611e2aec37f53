/*
 * A name is valid only when it equals a ValidPluginNames file name exactly, case included, so
 * "face.dat" is rejected.
 */
package com.dramevik.plugin.core.features.validators

/**
 * Accepts only the file names of known plugins.
 */
internal class PluginNameValidator {
    fun isPluginValid(name: String): Boolean = ValidPluginNames.values().any { it.pluginName == name }
}
