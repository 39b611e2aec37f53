/*
 * Shows a dialog that the caller has already built.
 */
package com.dramevik.portail_citoyen_android.utils

import android.app.Dialog

internal fun OverValidationV1.showPfcpDialog(dialog: Dialog) {
    dialog.show()
}
