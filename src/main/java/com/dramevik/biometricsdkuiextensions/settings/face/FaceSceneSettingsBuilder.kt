/*
 * Base builder for face scene settings that starts each settings group from a DSL helper called
 * with an empty block.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.SceneSettingsBuilder

abstract class FaceSceneSettingsBuilder : SceneSettingsBuilder(){
    /**
     * Open, so subclasses can swap this default.
     */
    open var resultSettings: ResultSettings = resultSettings { }
    var verticalTiltFeedback: DeviceVerticalTiltFeedback = deviceVerticalTiltFeedback { }
    var captureDelaySettings: CaptureDelaySettings = captureDelay { }

}
