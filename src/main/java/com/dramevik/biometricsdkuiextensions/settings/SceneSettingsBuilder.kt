/*
 * Base builder for scene settings; each instance computes its own defaults by running the DSL
 * functions with empty blocks.
 */
package com.dramevik.biometricsdkuiextensions.settings

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D

abstract class SceneSettingsBuilder {
    var background: Gradient = gradient { }
    var tappingFeedback: TappingFeedback = tappingFeedback { }
    var scalePreview: Scale2D = scaleSettings { }
}
