/*
 * Carries the face capture setting for artefacts, on unless set.
 */
package com.dramevik.plugin.core.features.configuration.face

internal data class FaceCaptureConfiguration(val artefactsEnabled: Boolean = true)
