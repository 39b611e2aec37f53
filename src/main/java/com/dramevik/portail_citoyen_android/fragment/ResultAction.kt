/*
 * Picks the drawables shown when the join-the-points challenge ends, one for failure and one for
 * success.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.JoinThePointsResultSettingsBuilder
import com.dramevik.portail_citoyen_android.R

object ResultAction : (JoinThePointsResultSettingsBuilder) -> Unit {

    override fun invoke(result: JoinThePointsResultSettingsBuilder) {
        // This is the same failure drawable that TargetAction uses for a failed target.
        result.failureImageResId = R.drawable.ic_challenge_failed
        result.successImageResId = R.drawable.ic_challenge_success
    }
}
