/*
 * Pairs a title resource id with an action taking no arguments.
 */
package com.dramevik.portail_citoyen_android.utils

class ButtonPopup(
    var title_id: Int,
    var action: () -> Unit
) {
}
