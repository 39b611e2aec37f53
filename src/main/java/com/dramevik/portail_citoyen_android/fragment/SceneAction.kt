/*
 * Builds the join-the-points scene by setting the captured line opacity and passing each nested
 * builder to its own action. The background and feedback actions need the fragment's resources, so
 * they are created for each call. The other actions are shared objects with fixed values.
 * JoinThePointsSettingsAction creates this action with the fragment it was given.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.model.common.extensions.background
import com.dramevik.biometricsdkuiextensions.model.common.extensions.previewScale
import com.dramevik.biometricsdkuiextensions.model.common.extensions.tapping
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.verticalTilt
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.feedback
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.pointer
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.result
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.target
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSceneSettingsBuilder

class SceneAction(private val fragment: FaceFragment) :
    (JoinThePointsSceneSettingsBuilder) -> Unit {

    override fun invoke(scene: JoinThePointsSceneSettingsBuilder) {
        // Captured lines are drawn at half opacity, while TargetAction keeps captured targets
        // fully opaque.
        scene.capturedLineOpacity = 0.5f
        // A new instance is made here because it reads its color through the fragment.
        scene.background(BackgroundColorAction(fragment))
        scene.feedback(FeedbackAction(fragment))
        scene.previewScale(PreviewScaleAction)
        scene.pointer(PointerAction)
        scene.result(ResultAction)
        scene.tapping(TappingAction)
        scene.target(TargetAction)
        scene.verticalTilt(VerticalTiltAction)
    }
}
