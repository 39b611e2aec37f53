/*
 * Holds the capture options for the join-the-points task and packs them into
 * JoinThePointsCaptureSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

/**
 * Join the points task capture settings builder. [JoinThePointsCaptureSettings].
 */
class JoinThePointsSettingsBuilder {
    var useInterpolation: Boolean = false
    /**
     * Defaults to 4; build() passes it on without checking its range.
     */
    var targetCount: Int = 4
    var scene: JoinThePointsSceneSettings = sceneSettings { }

    fun build() = JoinThePointsCaptureSettings(
        useInterpolation = useInterpolation,
        targetCount = targetCount,
        sceneSettings = scene
    )
}
