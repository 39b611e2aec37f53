/*
 * Carries the matcher setting for template compression, off unless set.
 */
package com.dramevik.plugin.core.features.configuration.face

internal data class AlgorithmsConfiguration(val templateCompressionEnabled: Boolean = false)
