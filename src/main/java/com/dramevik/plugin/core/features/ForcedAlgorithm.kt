/*
 * A process-wide mutable holder. Null means no plugin is forced; otherwise it holds one of the
 * ValidPluginNames constants.
 */
package com.dramevik.plugin.core.features

import com.dramevik.plugin.core.features.validators.ValidPluginNames

/**
 * The algorithm plugin that the signed configuration requires, if any.
 */
object ForcedAlgorithm {
    var validPluginName: ValidPluginNames? = null
}
