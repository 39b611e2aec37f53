package com.dramevik.portail_citoyen_android.activities

import android.view.View

/** View callback that does nothing. */
internal object NoOpViewClick : (View) -> Unit {
    /**
     * Used where a click handler is required but the click must have no effect.
     */
    override fun invoke(view: View) {
    }
}
