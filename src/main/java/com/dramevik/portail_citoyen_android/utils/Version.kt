/*
 * published stays null unless supplied; mandatory defaults to false.
 */
package com.dramevik.portail_citoyen_android.utils

data class Version(
    val published: String? = null,
    val mandatory: Boolean = false
)
