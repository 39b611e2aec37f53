package com.dramevik.portail_citoyen_android.activities

import android.view.View

/** Click listener that does nothing */
internal object RequestPermissionClick: (View) -> Unit {
    /**
     * Left empty on purpose so a click has no effect.
     */
    override fun invoke(it: View) {
    }

}
