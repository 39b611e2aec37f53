/*
 * Holds a top-level view click handler that does nothing when invoked.
 */
package com.dramevik.portail_citoyen_android.activities

import android.view.View

val onPermissionClick:(view: View)-> Unit ={}
