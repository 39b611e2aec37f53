/*
 * Contract for a callback that receives a field's text as a string.
 */
package com.dramevik.portail_citoyen_android.fragments

interface FieldFragmentResult {
    fun getField(fieldContent: String)
}
