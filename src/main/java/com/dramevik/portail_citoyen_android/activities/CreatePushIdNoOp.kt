/*
 * Callback of the same () -> Unit shape that does nothing when invoked.
 */
package com.dramevik.portail_citoyen_android.activities

val CreatePushIdNoOp = {  }
