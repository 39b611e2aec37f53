/*
 * Gives the challenge pointer the tracking type and takes no action when it collides with a
 * target. As an object, one shared instance serves every scene that applies it.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerCollisionAction
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerType

object PointerAction : (PointerSettingsBuilder) -> Unit {

    override fun invoke(pointer: PointerSettingsBuilder) {
        pointer.type = PointerType.TRACKING
        pointer.collisionWithTargetAction = PointerCollisionAction.NONE
    }
}
